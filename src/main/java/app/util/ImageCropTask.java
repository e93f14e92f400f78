/*
 * Crops a list of images on a background thread and reports the outcome through a Cordova
 * callback. doInBackground runs cropAll. For each item, cropAll decodes only the requested
 * rectangle (a region decoder for JPEG and PNG, a sampled full decode otherwise), rotates it, and
 * saves it to the item's output path. A source that was already handled is copied from its first
 * output instead. Each failed item sends an ERROR result and the loop goes on. In "AD" mode, kept
 * progress results from 80 to 100 are sent and no final OK follows.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageCropTask extends AsyncTask<Object,Object,Object> {

    private static String logTag = ImageCropTask.class.getSimpleName();

    private ArrayList<CropItem> items;
    private CallbackContext callback;
    private int progress;
    private String action;

    /**
     * AsyncTask calls this on the UI thread in place of onPostExecute once the task is cancelled.
     * Keeping the callback leaves the JavaScript side able to receive further results.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.d(logTag,String.valueOf(this.isCancelled()));
        if(this.callback!=null){
            PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "Crop Cancelled");
            pr.setKeepCallback(true);
            this.callback.sendPluginResult(pr);
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return cropAll();
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean res = (Boolean) result;
        super.onPostExecute(res);
        // The final OK is sent only when every processed item succeeded. In "AD" mode it is left
        // out, because the last progress message already reports 100.
        if(res && (action==null || !action.equalsIgnoreCase("AD"))) {
            this.callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
        }
    }

    public ImageCropTask(CallbackContext callback, ArrayList<CropItem> items) {
        this.items = items;
        this.callback = callback;
    }

    public ImageCropTask(CallbackContext callback, ArrayList<CropItem> items, String action) {
        this.items = items;
        this.callback = callback;
        this.action = action;
    }

    private Boolean cropAll(){
        boolean res = true;
        // source path -> first output written for it, so repeated sources are copied instead of cropped again
        AbstractMap<String, String> processedItem = new HashMap<String, String>();
        int count = items.size();

        for (int i=0;i<count;i++){
            // Using continue rather than break means the remaining iterations do nothing, not even
            // send progress, and res keeps its value.
            if(this.isCancelled()){
                continue;
            }

            File file = new File(items.get(i).path);

            // strip a leading "/file" prefix from the path
            String sourcePath = file.getAbsolutePath().startsWith("/file") ? file.getAbsolutePath().substring(6) : file.getAbsolutePath();
            Bitmap cropped = null;
            try {
                int x = items.get(i).x;
                int y = items.get(i).y;
                int w = items.get(i).width;
                int h = items.get(i).height;
                String cropPath = items.get(i).outputPath;
                int rotation = items.get(i).rotation;

                // The copy reuses the first item's cropped output, so this item's own rectangle
                // and rotation are not applied.
                if(processedItem.containsKey(sourcePath)){

                    File dest = new File(cropPath);

                    File source = new File(processedItem.get(sourcePath));

                    copyFile(source,dest);

                }else{
                    // The output path is recorded before cropping, so later items with the same
                    // source copy from it whatever the outcome of this crop.
                    processedItem.put(sourcePath,cropPath);
                    // The extension is the text after the last dot. A path without a dot yields
                    // the whole path, which is not a supported format, so it goes through
                    // cropFromFile.
                    String ext = sourcePath.substring(sourcePath.lastIndexOf(".")+1);
                    boolean isSupportedFormat = ext.equalsIgnoreCase("jpeg")||ext.equalsIgnoreCase("png")||ext.equalsIgnoreCase("jpg");

                    if(isSupportedFormat) {

                        cropped = cropWithRegionDecoder(sourcePath, x, y, w, h);
                    } else {
                        cropped = cropFromFile(sourcePath, x, y, w, h);
                    }

                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        // Rotating by 90 or 270 degrees swaps the width and height of the result;
                        // filtering is on, which smooths the rotated pixels.
                        cropped = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), matrix, true);
                    }

                    BitmapSaver.save(cropped,cropPath);

                }

                } catch (OutOfMemoryError e) {
                    // An out-of-memory error sends an ERROR message like any other failure, and
                    // the loop goes on with the next item.
                    Log.e(logTag,"Out of memory error has occured, error = "+ Log.getStackTraceString(e));
                    res = false;
                    System.gc();
                    this.callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));
                } catch (Exception e) {
                    res = false;
                    this.callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));
                } finally {
                    // The bitmap is recycled here after it was saved or after a failure, so it
                    // must not be used after this point.
                    if(cropped!=null){
                        cropped.recycle();
                    }
                }
            if(this.action!=null && this.action.equalsIgnoreCase("AD")) {

                // cropping covers the 80..100 range of the overall progress
                this.progress = (i+1)*20/count + 80;

                String progress = String.valueOf(this.progress);

                if (this.callback != null) {
                    PluginResult pr = new PluginResult(PluginResult.Status.OK, progress);
                    pr.setKeepCallback(true);
                    this.callback.sendPluginResult(pr);
                }
            }


        }
        return res;
    }

    /**
     * The bounds-only decode fills o with the image's dimensions without allocating pixels, and
     * GalleryUtils.decodeSampledBitmap then receives those options.
     */
    private static Bitmap cropFromFile(String filePath, int x, int y, int w, int h){
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, o);

        Bitmap bitmap = GalleryUtils.decodeSampledBitmap(filePath,o);
        // The width and height are clamped to the decoded bitmap. For example, x 100 and w 500 on
        // a 400-pixel-wide bitmap gives w 300.
        w = x + w > bitmap.getWidth() ? bitmap.getWidth()-x : w;
        h = y + h > bitmap.getHeight() ? bitmap.getHeight()-y : h;
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    private static Bitmap cropWithRegionDecoder(String path, int x, int y, int width, int height) {

        Log.d(logTag,"getBitmapFromDecoderRegion:: creating bitmap using BitmapDecodeRegion");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        BitmapFactory.decodeFile(path, options);

        // The right and bottom edges are clamped to the image bounds read by the bounds-only
        // decode; x 100 and width 500 on a 400-pixel-wide image gives a right edge of 400.
        int outer_right = Math.min(x + width, options.outWidth);

        int outer_bottom = Math.min(y + height, options.outHeight);

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapRegionDecoder decoder = null;

        Rect outer = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            decoder = BitmapRegionDecoder.newInstance(fis, false);

            outer = new Rect(x, y, outer_right, outer_bottom);
            bitmap = decoder.decodeRegion(outer, options);
        } catch(  IOException e){
            Log.e(logTag,Log.getStackTraceString(e));
        } finally {
            // fall back to a full decode when the region decoder gave nothing
            if (bitmap == null) {
                Log.e(logTag,"getBitmapFromDecoderRegion:: failed to create bitmap using BitmapDecodeRegion , File = " + path+", rect = "+outer);
                // The fallback receives the unclamped width and height, because cropFromFile does
                // its own clamping against the decoded bitmap.
                bitmap = cropFromFile(path,x,y,width,height);
            }
            // The stream and decoder are released only after the fallback, and closing happens
            // whether or not decoding succeeded.
            IoUtils.closeQuietly(fis);
            if(decoder!=null) {
                decoder.recycle();
            }
        }

        return bitmap;
    }


    /**
     * Copy failures are printed and thrown, so cropAll reports the item as failed.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        }catch (Exception e){
            e.printStackTrace();
            // This rethrow compiles under the IOException clause because the try block can only
            // throw IOException.
            throw e;
        }finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }

    }
}
