package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class BitmapUtils
{
    private BitmapUtils()
    {
    }

    /**
     * Decodes the stream and scales the image to width x height. Returns null when the stream
     * holds no decodable image.
     */
    public static Bitmap decodeScaled(InputStream stream, int width, int height)
    {
        Bitmap decoded = BitmapFactory.decodeStream(stream);
        if (decoded == null)
        {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        if (scaled != decoded)
        {
            decoded.recycle();
        }
        return scaled;
    }
}
