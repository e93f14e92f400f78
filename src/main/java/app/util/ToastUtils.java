package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** A static toast message notification utility. */
public final class ToastUtils {
	static {
		new AppLog();
	}

	// Only one instance of toast at any given time.
	private static Toast toast = null;

	private ToastUtils() {
		// To prevent other classes from instantiating it
	}

	/**
	 * Prepare toast message.
	 *
	 * @param context  The context where the toast is shown.
	 * @param message  The actual text to display
	 */
	public static void showToast(Context context, String message) {
		// A null context or message is only logged, and nothing is shown.
		if (null == context) {
			AppLog.log("context is null");
		}
		else if (null == message) {
			AppLog.log("Invalid string toastMessage");
		}
		else {
			// The class lock makes sure only one Toast is ever created and that creation and
			// setText are not interleaved.
			synchronized(ToastUtils.class) {
		        if (toast == null) {
		            // The Toast keeps the context of the first successful call. Later calls check
		            // their context only for null.
		            Toast newToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

		            Typeface typeface = Typefaces.getFont(context, "fonts/NotoSans-Regular.ttf");
		            LinearLayout linearLayout = (LinearLayout)newToast.getView();
		            // Assumes the default toast view is a LinearLayout whose first child is the
		            // message TextView. A text toast that the system draws has no view, and keeps
		            // the system's style.
		            if (linearLayout != null) {
		                TextView textView = (TextView)linearLayout.getChildAt(0);
		                textView.setTypeface(typeface);
		                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		                textView.setGravity(Gravity.CENTER);
		            }
		            toast = newToast;
		        }

		        toast.setText(message);
			}

			toast.show();
		}
    }

	/** Does nothing. */
	public static void reset() {
	}
}
