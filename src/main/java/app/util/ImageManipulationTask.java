/*
 * Rotates, resizes and saves a list of images on a background thread, then reports to a Cordova
 * callback. processImages handles each CropItem in turn: it reads the file at its path, rotates it
 * by its rotation, scales it and saves it to its outputPath with BitmapSaver. A failed image sends
 * an ERROR result and processing moves on to the next one. onPostExecute, on the main thread,
 * sends OK only when every image succeeded.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

import java.io.File;
import java.util.ArrayList;

public final class ImageManipulationTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * Each item supplies a source path, a rotation in degrees and an output path.
     */
    private ArrayList<CropItem> images;
    private CallbackContext callback;

    @Override
         protected final Boolean doInBackground(Void... params)
    {
        return processImages();
    }

    @Override
         protected final void onPostExecute(final Boolean response)
    {
        super.onPostExecute(response);
        // On failure no OK is sent; the loop has already sent ERROR for each failed image.
        if (response)
        {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
        }
    }

    public ImageManipulationTask(CallbackContext callback, ArrayList<CropItem> images)
    {
        this.images = images;
        this.callback = callback;
    }

    private Boolean processImages()
    {
        boolean ret = true;
        // Images are independent, so one failure does not stop the rest, and the callback can
        // receive several ERROR results in one run.
        for (int i = 0; i < images.size(); i++)
        {
            File newPictureFile = new File(images.get(i).path);
            String filePath = newPictureFile.getAbsolutePath();
            // drop a leading "/file" prefix together with the following separator
            if (filePath.startsWith("/file"))
            {
                filePath = filePath.substring(6);
            }
            else
            {
                filePath = newPictureFile.getAbsolutePath();
            }

            Bitmap temp = null, scaledBitmap = null, rotatedBitmap = null;

            try
            {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile only fills in the image size without
                // loading pixels, and these options are then handed to decodeSampledBitmap.
                bmOptions.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(filePath, bmOptions);
                temp = GalleryUtils.decodeSampledBitmap(filePath, bmOptions);

                int width = temp.getWidth();
                int height = temp.getHeight();

                // Quarter turns swap the target size, so a 400x300 image rotated by 90 is scaled
                // to 300x400; other angles such as 180 keep the original size.
                if (images.get(i).rotation == 90 || images.get(i).rotation == 270 || images.get(i).rotation == -90 || images.get(i).rotation == -270)
                {
                    int newWidth = 0, newHeight = 0;
                    newWidth = height;
                    newHeight = width;
                    width = newWidth;
                    height = newHeight;
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(images.get(i).rotation);
                // The full decoded bitmap is rotated through the matrix, with filtering on.
                rotatedBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);

                scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, width, height, true);

                BitmapSaver.save(scaledBitmap, images.get(i).outputPath);
            }
            catch (Exception e)
            {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));
                ret = false;
            }
            catch (OutOfMemoryError error)
            {
                Log.e("ImageManipulationPlugin", "OOM!!");
                callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));
                ret = false;
            }
            finally
            {
                // Recycling in finally frees bitmap memory whether or not the save succeeded; the
                // null checks cover a failure before a bitmap was created.
                if (temp != null)
                {
                    temp.recycle();
                }
                if (rotatedBitmap != null)
                {
                    rotatedBitmap.recycle();
                }
                if (scaledBitmap != null)
                {
                    scaledBitmap.recycle();
                }
            }
        }

        return ret;
    }
};
