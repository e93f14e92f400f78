/*
 * Routes Cordova calls from the web UI, keyed by numeric action strings, to a fresh
 * ADClipTasksManager built on the hosting MainActivity. The manager receives the callback context
 * and reports results itself. Two actions are handled here instead: one launches a camera app to
 * record into a temp file, and one cancels work by stopping the activity's running asset task or,
 * failing that, asking the manager. Two start actions clear MainActivity.assetTask, and the cancel
 * action reads it, so these cases share that field with the activity.
 */
package com.samsung.etablet.contentcreator.plugins;

import android.content.Intent;
import android.util.Log;

import com.samsung.eauthor.adclip.fxengine.ADClipTasksManager;
import com.samsung.etablet.contentcreator.MainActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.AlbumStorage;
import androidx.core.content.FileProvider;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class ADClipPlugin extends CordovaPlugin{
    private static final String logTag = ADClipPlugin.class.getSimpleName();


    /**
     * events from ui calls ad/clip fx engine here and pass back the
     * results/status
     */
    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.d(logTag, "@ADClipPlugin plugin execute()");
        MainActivity activityContext = (MainActivity)cordova.getActivity();
        // A new manager is built on every call, so nothing it holds survives between actions; any
        // state that must persist lives on MainActivity.
        ADClipTasksManager adClipTasksManager = new ADClipTasksManager(activityContext);
        boolean result = false;
        try {
            switch(action){
                // These actions are accepted but do no work here. They fall through to result =
                // true, so the caller sees them as handled, yet no callback is sent.
                case "7031":
                case "3033":
                case "7038":
                case "7039":
                case "7041":
                case "7044":
                    break;
                case "7032":
                    // Returns true at once, with the same outcome for the caller as the no-op
                    // group above.
                    return true;
                case "7035" :
                    int dispSizeArg = args.optInt(0);
                    adClipTasksManager.getThemeLimit(dispSizeArg, callbackContext);
                    break;
                case "7040":
                    adClipTasksManager.updateSlot(args, callbackContext);
                    break;
                case "7036":
                    int totalSlotCount = args.optInt(0);
                    int totalSceneChangeCount = args.optInt(1);
                    int actiTime = args.optInt(2);
                    adClipTasksManager.getEstimatedTimeSec(totalSlotCount, totalSceneChangeCount, actiTime, callbackContext);
                    break;
                case "7037":
                    // Clearing assetTask before starting means a later cancel action goes to
                    // cancelADClip, unless a new task has been assigned in the meantime.
                    activityContext.assetTask = null;
                    adClipTasksManager.startADClip(args, callbackContext);
                    break;
                case "7046":
                    adClipTasksManager.createTextImage(args, callbackContext);
                    break;
                case "7042" :
                    activityContext.assetTask = null;
                    adClipTasksManager.createADClip(args, callbackContext);
                    break;
                case "7045" :
                    adClipTasksManager.saveADClip(args, callbackContext);
                    break;
                case "7047" :
                    adClipTasksManager.launchVideo();
                    break;

                case "7034" : {
                    // Record a video into a new temp file shared through the content provider
                    AlbumStorage albumStorage = AlbumStorage.getInstance(activityContext);
                    Intent takeVideoIntent = new Intent("android.media.action.VIDEO_CAPTURE");
                    // If no installed activity can handle video capture, this case does nothing,
                    // yet the action still reports true.
                    if (takeVideoIntent.resolveActivity(albumStorage.activity.getPackageManager()) != null) {
                        File videoFile;
                        try {
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                            // The file is created in the album directory with a VDO_ prefix, a
                            // yyyyMMdd_HHmmss stamp and an .mp4 suffix. Its absolute path is kept
                            // in currentVideoPath.
                            videoFile = File.createTempFile("VDO_" + timeStamp + "_", ".mp4", albumStorage.getAlbumDir());
                            albumStorage.currentVideoPath = videoFile.getAbsolutePath();
                        } catch (IOException e) {
                            Log.e(AlbumStorage.TAG, "Error in Video File creation ");
                            // With no file, no intent is sent, so the request ends without any
                            // callback.
                            videoFile = null;
                        }
                        if (videoFile != null) {
                            takeVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The capture app writes to a FileProvider content URI rather than a
                            // raw file path, and the intent carries a read-grant flag for that
                            // URI.
                            takeVideoIntent.putExtra("output",
                                    FileProvider.getUriForFile(albumStorage.activity, "com.samsung.etablet.contentcreator.provider", videoFile));
                            albumStorage.activity.startActivityForResult(takeVideoIntent, 4743);
                        }
                    }
                    break;
                }
                case "7048" :
                    adClipTasksManager.stepInfo(args,callbackContext);
                    break;
                case "7043" :
                    // cancelRequested is set on every cancel, even when no asset task is running.
                    activityContext.cancelRequested = true;
                    // A live asset task that is not yet cancelled is interrupted directly.
                    // Otherwise the manager handles the cancel and answers the callback.
                    if (activityContext.assetTask != null && !activityContext.assetTask.isCancelled()) {
                        activityContext.assetTask.cancel(true);
                    }
                    else
                        adClipTasksManager.cancelADClip(callbackContext);
                    break;
                case "7049":
                    // getJSONObject throws when the first argument is missing or not an object.
                    // That lands in the catch below and execute returns false.
                    adClipTasksManager.performThumbCropAction(callbackContext, args.getJSONObject(0));
                    break;
                default:
                    // Unknown actions return false, which Cordova reports to the caller as an
                    // invalid action.
                    return false;
            }
            result = true;

        }catch(Exception ex){
            // failures are reported to the caller as an unhandled action
        }
        return result;
    }

}
