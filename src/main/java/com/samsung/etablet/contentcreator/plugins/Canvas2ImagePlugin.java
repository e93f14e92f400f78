/*
 * Two Cordova actions write PNG files. captureScreenShot grabs the activity's root view on the UI
 * thread, crops it and saves a small and a big thumbnail. saveImageDataToLibrary decodes a base64
 * image and writes it to a given path. The latest callback context is stored in a field and copied
 * into each ScreenshotTask when the task is built, so the task answers the call that created it
 * even if execute runs again first. Each path ends by sending one PluginResult, which is an error
 * unless writing succeeds.
 */
package com.samsung.etablet.contentcreator.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class Canvas2ImagePlugin extends CordovaPlugin {
	private final String		logTag						=	Canvas2ImagePlugin.class.getSimpleName();

	private CallbackContext	callbackContext;

	@Override
	public final boolean execute(String action, JSONArray args,CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
		boolean result = false;
		// Argument 0 is the output path and argument 1 the message echoed back on success;
		// optString gives an empty string for either when absent.
		String filePath = args.optString(0);
		String resultMessage = args.optString(1);

		if (action.equals("captureScreenShot")) {
			int cropX = args.optInt(2);
			int cropY = args.optInt(3);
			int cropWidth = args.optInt(4);
			int cropHeight = args.optInt(5);

			// The view's drawing cache may only be built on the UI thread.
			cordova.getActivity().runOnUiThread(new ScreenshotTask(filePath, resultMessage, cropX, cropY, cropWidth, cropHeight));
			// true here only means the task was queued on the UI thread; the outcome arrives later
			// through the callback.
			result = true;
		}
		
		else if (action.equals("saveImageDataToLibrary")) {
			Bitmap imageBitmap = null;
			String base64 = args.optString(2);
			
			// An empty or missing base64 argument is rejected before decoding, and execute then
			// returns false.
			if (base64.equals("")) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Missing base64 string"));
				return result;
			}
			
			try {
				byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
				// decodeByteArray returns null for bytes it cannot decode. compress on that null
				// then throws inside saveBitmapToFile, which returns null and produces the error
				// result below.
				imageBitmap = BitmapFactory.decodeByteArray(decodedBytes,0, decodedBytes.length);
				
				File saveResult = saveBitmapToFile(imageBitmap, args.optString(0));
				if (saveResult == null) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Error at file Saving"));
					return result;
				}
			} catch (Exception e) {
				Log.e(logTag, "An exception occured while saving image: "+ e.toString());
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Error at file Saving"));
				return result;
			} catch (OutOfMemoryError oom) {
				Log.e("OOM", "Out of memory");
				System.gc();
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Error at file Saving"));
				return result;
			} finally {
				// Recycling in finally frees the decoded bitmap whether the save succeeded or
				// failed, before the success result is sent.
				if (imageBitmap != null) {
					imageBitmap.recycle();
				}
			}
			resultMessage = args.optString(1);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, resultMessage));
			result = true;
		}
		
		return result;
	}
	

	/*
	 * Screen Shot Task Start
	 */
	final class ScreenshotTask implements Runnable {
		private Canvas2ImagePlugin plugin;
		private CallbackContext callback;
		private int cropX;
		private int cropY;
		private int cropWidth;
		private int cropHeight;
		private String filePath;
		private String resultMessage;
		
		/**
		 * The outer plugin and its current callback are captured at construction, so a later
		 * execute call does not redirect this task's result.
		 */
		public ScreenshotTask(String filePath, String resultMessage, int cropX, int cropY, int cropWidth, int cropHeight) {
			this.plugin = Canvas2ImagePlugin.this;
			this.callback = plugin.callbackContext;
			this.cropX = cropX;
			this.cropY = cropY;
			this.cropWidth = cropWidth;
			this.cropHeight = cropHeight;
			this.filePath = filePath;
			this.resultMessage = resultMessage;
		}

		@Override
		public final void run() {
			Bitmap whatsScreen = null;
			Bitmap thumbSmall = null;
			Bitmap thumbBig = null;
			OutputStream fout = null;
			OutputStream foutBig = null;
			PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Error at file Saving");

			// Get screen dimensions, crop values are scaled by the display density to px
			DisplayMetrics displayMetrics = plugin.cordova.getActivity().getResources().getDisplayMetrics();
			// Crop values are multiplied by the display density and truncated to int. With density
			// 2, cropX 10 becomes x 20, and cropWidth 800 becomes 1600, which is then capped by
			// widthPixels, for example to 1280.
			int x = (int) (cropX * plugin.cordova.getActivity().getResources().getDisplayMetrics().density);
			int y = (int) (cropY * plugin.cordova.getActivity().getResources().getDisplayMetrics().density);
			int width = Math.min(displayMetrics.widthPixels, (int) (cropWidth * plugin.cordova.getActivity().getResources().getDisplayMetrics().density));
			int height = Math.min(displayMetrics.heightPixels,(int) (cropHeight *  plugin.cordova.getActivity().getResources().getDisplayMetrics().density));

			try {
				// Construct View screenshot
				View view = plugin.cordova.getActivity().getWindow().getDecorView().getRootView();
				view.setDrawingCacheEnabled(true);
				
				// Crop screenshot
				try {
					// If the scaled rectangle does not fit inside the cached bitmap, createBitmap
					// throws IllegalArgumentException. The whole uncropped drawing cache is then
					// used instead.
					whatsScreen = Bitmap.createBitmap(view.getDrawingCache(), x, y, width, height);	
				} catch (IllegalArgumentException iae) {
					Log.e(plugin.logTag, "IllegalArgumentException while cropping screenshot, exception = " + Log.getStackTraceString(iae));
					whatsScreen = Bitmap.createBitmap(view.getDrawingCache());	
				}
		    	
		    	
		    	// Construct the small and big thumbnails
		    	float originalWidth = whatsScreen.getWidth();
				float originalHeight = whatsScreen.getHeight();
				float ratio = originalWidth / originalHeight;
				int targetWidth;
				int targetHeight;
				
				// Taller-than-wide captures get fixed widths of 200 and 450 px; all others, square
				// ones included, get fixed heights of 120 and 250 px, with the other side scaled
				// by the aspect ratio. A 600x900 capture (ratio 0.667) gives 200x300 and 450x675,
				// and a 1200x600 capture (ratio 2) gives 240x120 and 500x250.
				if (originalHeight > originalWidth) {
					targetWidth = 200;
					targetHeight = (int)(200 * (1/ratio));
					thumbSmall = Bitmap.createScaledBitmap(whatsScreen, targetWidth, targetHeight, false);
					targetWidth = 450;
					targetHeight = (int)(450 * (1/ratio));
					thumbBig = Bitmap.createScaledBitmap(whatsScreen, targetWidth, targetHeight, false);
					
				} else {
					targetHeight = 120;
					targetWidth = (int)(120 * ratio);
					thumbSmall = Bitmap.createScaledBitmap(whatsScreen, targetWidth, targetHeight, false);
					targetHeight = 250;
					targetWidth = (int)(250 * ratio );
					thumbBig = Bitmap.createScaledBitmap(whatsScreen, targetWidth, targetHeight, false);
				}
		    	
		    	view.setDrawingCacheEnabled(false);
		    	
		    	fout = new FileOutputStream(filePath);
				// The small thumbnail goes to filePath itself and the big one to filePath with
				// .PNG appended.
				foutBig = new FileOutputStream(filePath + ".PNG");
				
				// && short-circuits: if the small thumbnail fails to compress, the big one is
				// never written and the preset error result stands. The quality value 80 is
				// ignored for PNG, which is lossless.
				boolean written = thumbSmall.compress(Bitmap.CompressFormat.PNG, 80, fout)
						&& thumbBig.compress(Bitmap.CompressFormat.PNG, 80, foutBig);
				fout.flush();
				foutBig.flush();
				if (written) {
					result = new PluginResult(PluginResult.Status.OK, this.resultMessage);
				}
				
			} catch (OutOfMemoryError oom) {
				Log.e(plugin.logTag, "OutOfMemoryError while getting screenshot, error = " + Log.getStackTraceString(oom));
				System.gc();
			} catch (Exception ex) {
				Log.e(plugin.logTag, "Exception while getting screenshot, exception = " + Log.getStackTraceString(ex));
			} finally {
				if (whatsScreen != null) {
					whatsScreen.recycle();
				}
				if (thumbBig != null) {
					thumbBig.recycle();
				}
				if (thumbSmall != null) {
					thumbSmall.recycle();
				}
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException ioe) {
						Log.e(plugin.logTag, "IOException while closing output stream, exception = " + Log.getStackTraceString(ioe));
					}
				}
				if (foutBig != null) {
					try {
						foutBig.close();
					} catch (IOException ioe) {
						Log.e(plugin.logTag, "IOException while closing output stream, exception = " + Log.getStackTraceString(ioe));
					}
				}
				// Sending from finally means the caller always gets an answer. That answer is the
				// preset error unless both thumbnails were written.
				callback.sendPluginResult(result);	
			}
		}
	}
	/*
	 * Screen Shot Task end
	 */
	

	/* 
	 * save the image to the file
	 */		    
	private static File saveBitmapToFile(Bitmap imageBitmap, String filePath) {
		OutputStream os = null;
		File imageFile = null;

		try {
			imageFile = new File(filePath.replace("file://", "").trim());
			os = new FileOutputStream(imageFile);
			if (!imageBitmap.compress(Bitmap.CompressFormat.PNG, 80, os)) {
				// A false from compress makes the method return null, which the caller turns into
				// an error result.
				imageFile = null;
			}
			os.close();

		} catch (Exception e) {
			Log.e(Canvas2ImagePlugin.class.getSimpleName(),
					"An exception occured while saving image: " + e.toString());
			imageFile = null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return imageFile;
	}

}
