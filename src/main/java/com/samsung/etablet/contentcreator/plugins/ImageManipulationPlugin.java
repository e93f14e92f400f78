/*
 * Accepts crop and rotation requests as a raw argument string, parses each entry into a list of
 * CropItem, and hands that list with the callback context to ImageCropTask or
 * ImageManipulationTask. If the JSON itself is malformed, an error result is sent to the callback
 * here. Other exceptions escape to execute, which logs them and returns false without answering
 * the callback.
 */
package com.samsung.etablet.contentcreator.plugins;

import android.util.Log;

import java.util.ArrayList;

import app.util.CropItem;
import app.util.ImageCropTask;
import app.util.ImageManipulationTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageManipulationPlugin extends CordovaPlugin {
	private static String logTag = ImageManipulationPlugin.class.getSimpleName();

	private CallbackContext callbackContext;

	@Override
	public final boolean execute(String action, String argString, CallbackContext callbackContext) {
		boolean result = false;
		this.callbackContext = callbackContext;
		try {
			if (action.equalsIgnoreCase("saveCrop")) {
				cropThumbnails(callbackContext, argString);
				result = true;
			} else if (action.equalsIgnoreCase("saveRotation")) {
				rotateThumbnails(callbackContext, argString);
				result = true;
			}
		} catch (Exception e) {
			Log.e(logTag, "ImageManipulationPlugin: Plugin callback failed.");
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/*
	 * Asset Crop Started
	 */
	private synchronized void cropThumbnails(CallbackContext callbackContext, String cropArgString) {
		// Both parse methods are synchronized on the plugin instance, so concurrent crop and
		// rotate parses run one at a time.
		Log.d(logTag, "@ performThumbCropAction");
		ArrayList<CropItem> files = new ArrayList<CropItem>();
		
		try {
			// Backslashes are removed and the first and last characters dropped, so a one-element
			// array text such as [{...}] becomes the object text {...}. Input shorter than two
			// characters throws StringIndexOutOfBoundsException, which execute catches.
			String cropString = cropArgString.trim().replace("\\", "");
			String oneStr = cropString.substring(1, cropString.length() - 1);
			JSONObject allJson = new JSONObject(oneStr);

			JSONArray jsonArr = allJson.getJSONArray("filesToCropArrs");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject filesJson = jsonArr.getJSONObject(i);

				CropItem objCropItem = new CropItem();
				objCropItem.path = filesJson.optString("SrcPath").toString();
				objCropItem.outputPath = filesJson.optString("DestPath").toString();
				// optString gives an empty string for a missing key. parseInt then throws
				// NumberFormatException, which is not caught here and makes execute return false.
				objCropItem.rotation = Integer.parseInt(filesJson.optString("Rotation").toString());
				objCropItem.x = (int)Float.parseFloat(filesJson.optString("ClipLeft").toString());
				// Clip edges are truncated toward zero, width is right minus left and height is
				// bottom minus top. For example, ClipLeft 10.7 and ClipRight 110.2 give x 10 and
				// width 100.
				objCropItem.width = (int)Float.parseFloat(filesJson.optString("ClipRight").toString()) - objCropItem.x;
				objCropItem.y = (int)Float.parseFloat(filesJson.optString("ClipTop").toString());
				objCropItem.height = (int)Float.parseFloat(filesJson.optString("ClipBottom").toString()) - objCropItem.y;

				files.add(objCropItem);
			}

			new ImageCropTask(callbackContext, files).execute();
		} catch (JSONException e) {
			Log.e(logTag, "performThumbCropAction - JSONException");				
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));

			e.printStackTrace();
		}
	}
	
	/*
	 * Asset Rotate Started
	 */
	private synchronized void rotateThumbnails(CallbackContext callbackContext, String rotateArgString) {
		Log.d(logTag, "@ performThumbRotateAction");
		ArrayList<CropItem> rotateFiles = new ArrayList<CropItem>();
		
		try {
			String rotateString = rotateArgString.trim().replace("\\", "");
			// Rotation entries are unwrapped the same way as crop entries but set only the two
			// paths and the rotation; the crop fields of each CropItem are not assigned here.
			String rotateOneStr = rotateString.substring(1, rotateString.length() - 1);
			JSONObject rotateAllJson = new JSONObject(rotateOneStr);

			JSONArray rotateJsonArr = rotateAllJson.getJSONArray("filesToRotateArrs");
			for (int i = 0; i < rotateJsonArr.length(); i++) {
				JSONObject rotatefilesJson = rotateJsonArr.getJSONObject(i);

				CropItem objRotateItem = new CropItem();
				objRotateItem.path = rotatefilesJson.optString("SrcPath").toString();
				objRotateItem.outputPath = rotatefilesJson.optString("DestPath").toString();
				objRotateItem.rotation = Integer.parseInt(rotatefilesJson.optString("Rotation").toString());

				rotateFiles.add(objRotateItem);
			}

			new ImageManipulationTask(callbackContext, rotateFiles).execute();
		} catch (JSONException e) {
			Log.e(logTag, "performThumbRotateAction - JSONException");				
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));

			e.printStackTrace();
		}
	}
}
