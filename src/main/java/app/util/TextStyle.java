/*
 * Replaces one of Typeface's static default fonts, through reflection, with a font loaded from the
 * assets. Apart from that, the class is a plain holder of font name, size, color, weight and
 * padding.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

public final class TextStyle
{
	public TextStyle()
	{

	}

	/** Replaces a default Typeface field with a font loaded from the assets.
	 */
		public static void overrideTypeface(final Context context, final String defaultFontNameToOverride, final String customFontFileNameInAssets) {
		// The font is loaded before the reflection step; Typefaces.getFont falls back to
		// NotoSans-Regular when the requested file cannot be found.
		final Typeface loadedFont = Typefaces.getFont(context, customFontFileNameInAssets);

	    try
	    {
	        // The name must match a static field declared on Typeface, such as "SERIF". Because
	        // the field is static, set(null, ...) below replaces it for the whole process.
	        final Field field = Typeface.class.getDeclaredField(defaultFontNameToOverride);
	    // The field is made accessible first, because assigning to a non-public field throws
	    // IllegalAccessException.
	    AccessController.doPrivileged(new PrivilegedAction<Object>()
	    {
	        @Override
	        public Object run()
	        {
	            field.setAccessible(true);
	            return null; //return nothing...
	        }
	    });
	    field.set(null, loadedFont);
	    } catch (IllegalAccessException e)
	    {
	        // Each failure is printed and swallowed, so when reflection fails the default typeface
	        // stays unchanged and the caller sees no error.
	        e.printStackTrace();
	    }
	    catch (IllegalArgumentException e)
	    {
	        e.printStackTrace();
	    }
	    catch (NoSuchFieldException e)
	    {
	        e.printStackTrace();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	}

	public String fontName;
	public int fontSize;
	public int fontColor;
	public int fontWeight;
	public int fontPadding;

	public TextStyle(String fontName,int fontSize,int fontColor, int fontWeight, int fontPadding)
	{
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.fontColor = fontColor;
		this.fontWeight = fontWeight;
		this.fontPadding = fontPadding;
	}


}
