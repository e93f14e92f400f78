/*
 * Turns "r;g;b" strings into packed ARGB color ints, either fully opaque or with an alpha taken
 * from a percentage. Both methods return opaque black unless the string splits into exactly three
 * parts.
 */
package app.util;

import android.graphics.Color;

import java.util.StringTokenizer;

public final class ColorParser
{
    static
    {
        new AppLog();
    }

    public static int parseColor(String rgbValue)
    {
    	AppLog.debug("Color value is" + rgbValue);

        int colorNum = Color.BLACK;
        
        StringTokenizer colorTokens = new StringTokenizer(rgbValue,";");
        
        // Only exactly three ';'-separated parts are parsed, so "255; 0; 128" gives an opaque
        // color after each part is trimmed. Two or four parts give black, and a non-numeric part
        // throws NumberFormatException.
        if (colorTokens.countTokens() == 3)
        {
            colorNum = Color.argb(255, 
                Integer.parseInt(colorTokens.nextToken().trim()), 
                Integer.parseInt(colorTokens.nextToken().trim()), 
                Integer.parseInt(colorTokens.nextToken().trim()));
        }


        
        return colorNum;
    }
    
    public static int parseColorWithOpacity(String rgbValue, int opacity)
    {
    	AppLog.debug("Color value is" + rgbValue);
    	
        int colorNum = Color.BLACK;
        
        StringTokenizer colorTokens = new StringTokenizer(rgbValue,";");
        
        if (colorTokens.countTokens() == 3)
        {
            // opacity is a percentage, scaled to the 0-255 alpha range
            int opacityNum = (int)(((float)opacity / (float)100) * 255);
            AppLog.debug("opacity is " + opacity);
            AppLog.debug("finalOpacity is" + opacityNum);
            // With opacity 50 the alpha is 0.5 × 255 = 127.5, which is truncated to 127; opacity
            // 100 gives 255.
            colorNum = Color.argb(opacityNum, 
                Integer.parseInt(colorTokens.nextToken().trim()), 
                Integer.parseInt(colorTokens.nextToken().trim()), 
                Integer.parseInt(colorTokens.nextToken().trim()));
        }


        
        return colorNum;
    }
}
