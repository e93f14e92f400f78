/*
 * Caches typefaces by base file name in soft references, so the garbage collector may reclaim them
 * and a later call reloads them. getFont turns a path into a key, and it loads the font when the
 * key is missing or its reference has been cleared. loadFont looks under fonts, then under
 * www/font. When the requested font cannot be loaded, NotoSans-Regular is used instead.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used for getting the instances of the fonts based on the font name.
 */
public final class Typefaces
{
  static {
    new AppLog();
  }

  private static final Map<String, SoftReference<Typeface>> typefaceCache = new HashMap<>();

	/**
	 * This returns the instance of the font object.
	 */
		public static Typeface getFont(Context context, String name) {
			String fontName;
			// The key is the last path segment without its extension, so
			// "fonts/NotoSans-Regular.ttf" becomes "NotoSans-Regular". The i > 0 test keeps a name
			// that starts with a dot unchanged.
			String[] split = name.split("/");
			fontName = split[split.length-1];
			int i = fontName.lastIndexOf('.');
			if(i > 0 ) {
				fontName = fontName.substring(0, i);
			}

			SoftReference<Typeface> tempTypeface = null;
			Typeface result;
				// Locking the map makes the check-then-load atomic. The fallback call re-enters
				// the same lock, which works because Java monitors are reentrant.
				synchronized (typefaceCache) {
					try {
						if (!typefaceCache.containsKey(fontName)) {
							loadFont(context, fontName);
						} else {
							tempTypeface = typefaceCache.get(fontName);
							// A soft reference cleared by the garbage collector still has its key
							// in the map, so it has to be reloaded.
							if (tempTypeface.get() == null) {
								loadFont(context, fontName);
							}
						}
						tempTypeface = typefaceCache.get(fontName);
					} catch (Exception e) {
						AppLog.error("Typefaces.getFont() :: exception while getting typeface = " + e.getMessage());
					} finally {
						if (tempTypeface != null) {
							result = tempTypeface.get();
						} else {
							/*
							 * Fall back to the default font when the requested one cannot be loaded.
							 */
							AppLog.debug("Typefaces.getFont() :: cannot get the required font = " + name + ", " +
                     "so creating a default font type = NotoSans-Regular");
							// Without a usable cached reference, the fallback recurses with the
							// default font name.
							result = getFont(context, "NotoSans-Regular");
						}
					}
				}

		       return result;
	}

	/**
	 * This loads the font based on the font name.
	 */
    private static void loadFont(Context context, String fontName) throws IOException, FontNotFoundException {
		AppLog.debug("Typefaces.createNewFont() :: creating typeface for font  = " + fontName);


		Typeface typeface = findFontAsset(context, "fonts", fontName);
        
        // The "fonts" folder is searched first; "www/font" is tried only when nothing is found
        // there.
        if (null == typeface)
        {
        	typeface = findFontAsset(context, "www/font", fontName);
        }
        
        if (null == typeface)
        {
            // Throwing here leaves the map without an entry, so getFont falls back to the default
            // font.
            throw new FontNotFoundException("Font file with fontName = " +fontName +" is not found");
        }

        SoftReference<Typeface> tempTypeface = new SoftReference<Typeface>(typeface);
		typefaceCache.put(fontName, tempTypeface);
    }

	/**
	 * Find the font asset based on the name.
	 */
    private static Typeface findFontAsset(Context context, String dir, String fileName) throws IOException
    {
         // Only files named "<name>.ttf", listed directly in dir, are matched. Other extensions
         // and subfolders are never found.
         final String filePathFormat = dir + "/%s.ttf";
         final String fileNameFormat = "%s.ttf";
         
         Typeface result = null;
         
         String assetName = String.format(fileNameFormat, fileName);
         List<String> files = Arrays.asList(context.getAssets().list(dir));
         if (files.contains(assetName))
         {
            result = Typeface.createFromAsset(context.getAssets(), String.format(filePathFormat, fileName));
         }
        
        return result;
    }
}
