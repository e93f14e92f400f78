package app.util;

import android.app.Application;

public class FontApplication extends Application
{
	/**
	 * 
	 * Replaces the SERIF typeface with NotoSans when the application starts.
	 *
	 */

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Runs at startup, before views that use the SERIF face are created.
		TextStyle.overrideTypeface(getApplicationContext(), "SERIF", "fonts/NotoSans-Regular.ttf");
	}
}
