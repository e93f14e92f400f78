package com.samsung.eauthor.adclip.fxengine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.samsung.etablet.contentcreator.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.util.AlbumStorage;
import app.util.BitmapSaver;
import app.util.CropItem;
import app.util.GalleryUtils;
import app.util.ImageCropTask;
import app.util.GalleryState;
import app.util.StoragePaths;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the ADClip actions of ADClipPlugin through the effects engine. The plugin builds a new
 * manager for every call, so the slots, the render progress and the last clip are static.
 */
public class ADClipTasksManager {
    private static final String logTag = ADClipTasksManager.class.getSimpleName();

    /** Longest clip a theme makes, in seconds. */
    static final int MAX_CLIP_SEC = 60;
    /** Estimated render seconds per slot and per scene change. */
    static final int SLOT_RENDER_SEC = 2;
    static final int SCENE_CHANGE_RENDER_SEC = 1;
    /** Rendering covers 0..80 of the overall progress; the thumb crop (ImageCropTask "AD") 80..100. */
    static final int RENDER_PROGRESS_END = 80;

    static final String OUTPUT_DIR = StoragePaths.externalStoragePath + ".ETabletAuthor/ADClip/Output/";
    static final String CROP_DIR = StoragePaths.externalStoragePath + ".ETabletAuthor/ADClip/CropImage/";

    private static final TreeMap<Integer, String> slots = new TreeMap<Integer, String>();
    private static volatile int progress;
    private static volatile String clipPath;

    private final MainActivity activity;

    public ADClipTasksManager(MainActivity activity) {
        this.activity = activity;
    }

    /** Number of slots a theme can hold when each is shown for dispSize seconds. */
    public void getThemeLimit(int dispSize, CallbackContext callback) {
        if (dispSize <= 0) {
            callback.error("Invalid display size");
            return;
        }
        // The gallery's "AD" checks read these: a slot's video lasts dispSize..MAX_CLIP_SEC, and
        // the images chosen fill at most the theme's slots.
        int slotCount = Math.max(1, MAX_CLIP_SEC / dispSize);
        GalleryState.getInstance().videoLimits.minVideoSec = dispSize;
        GalleryState.getInstance().videoLimits.maxVideoSec = MAX_CLIP_SEC;
        GalleryState.getInstance().options.maxImageNum = slotCount;
        callback.success(slotCount);
    }

    /** args: [slot index, media path]; an empty path clears the slot. Answers the filled slot count. */
    public void updateSlot(JSONArray args, CallbackContext callback) throws JSONException {
        int index = args.getInt(0);
        String path = args.optString(1);
        synchronized (slots) {
            if (path.isEmpty()) {
                slots.remove(index);
            } else {
                slots.put(index, path);
            }
            callback.success(slots.size());
        }
    }

    public void getEstimatedTimeSec(int totalSlotCount, int totalSceneChangeCount, int actiTime, CallbackContext callback) {
        callback.success(totalSlotCount * SLOT_RENDER_SEC + totalSceneChangeCount * SCENE_CHANGE_RENDER_SEC + actiTime);
    }

    /** Renders the clip from the slots set by updateSlot, in slot order. */
    public void startADClip(JSONArray args, CallbackContext callback) {
        List<String> sources;
        synchronized (slots) {
            sources = new ArrayList<String>(slots.values());
        }
        render(sources, callback);
    }

    /** args: [media path, ...]: renders the clip from these sources. */
    public void createADClip(JSONArray args, CallbackContext callback) {
        List<String> sources = new ArrayList<String>();
        for (int i = 0; i < args.length(); i++) {
            sources.add(args.optString(i));
        }
        render(sources, callback);
    }

    private void render(final List<String> sources, final CallbackContext callback) {
        NativeFXEngine.isSummarizerCancel = false;
        progress = 0;
        final String outputPath = OUTPUT_DIR + "ADClip_" + System.currentTimeMillis() + ".mp4";
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = NativeFXEngine.render(sources, outputPath, new NativeFXEngine.ProgressListener() {
                    @Override
                    public void onProgress(int percent) {
                        progress = percent * RENDER_PROGRESS_END / 100;
                    }
                });
                if (done) {
                    clipPath = outputPath;
                    callback.success(outputPath);
                } else {
                    callback.error(NativeFXEngine.isSummarizerCancel ? "ADClip Cancelled" : "ADClip Failed");
                }
            }
        }).start();
    }

    /** Answers the progress of the running render, 0..80. */
    public void stepInfo(JSONArray args, CallbackContext callback) {
        callback.success(progress);
    }

    /** args: [text, output path, text size in px (48), colour "#RRGGBB" (white)]: the text as an image. */
    public void createTextImage(JSONArray args, CallbackContext callback) throws JSONException, IOException {
        String text = args.getString(0);
        String path = args.getString(1);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(args.optInt(2, 48));
        paint.setColor(Color.parseColor(args.optString(3, "#FFFFFF")));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        BitmapSaver.save(bitmap, path);
        bitmap.recycle();
        callback.success(path);
    }

    /** args: [clip path] (empty: the last clip): copies the clip into the album and has it scanned. */
    public void saveADClip(JSONArray args, CallbackContext callback) {
        String source = args.optString(0).isEmpty() ? clipPath : args.optString(0);
        File albumDir = AlbumStorage.getInstance(activity).getAlbumDir();
        if (source == null || albumDir == null) {
            callback.error("No ADClip to save");
            return;
        }
        File dest = new File(albumDir, new File(source).getName());
        GalleryUtils.copyFileOrDir(new File(source), dest);
        if (!dest.exists()) {
            callback.error("No ADClip to save");
            return;
        }
        clipPath = dest.getAbsolutePath();
        MediaScannerConnection.scanFile(activity, new String[] {clipPath}, new String[] {"video/mp4"}, null);
        callback.success(clipPath);
    }

    /** Opens the last clip in a video player. */
    public void launchVideo() {
        if (clipPath == null) {
            Log.d(logTag, "launchVideo: no clip");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, "com.samsung.etablet.contentcreator.provider", new File(clipPath)), "video/mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public void cancelADClip(CallbackContext callback) {
        NativeFXEngine.isSummarizerCancel = true;
        callback.success();
    }

    /**
     * crop: {"filesToCropArrs":[{SrcPath, Rotation, ClipLeft, ClipTop, ClipRight, ClipBottom}]}, each
     * cropped into ADClip/CropImage/&lt;index&gt;_&lt;file name&gt; with progress 80..100.
     */
    public void performThumbCropAction(CallbackContext callback, JSONObject crop) throws JSONException {
        JSONArray files = crop.getJSONArray("filesToCropArrs");
        ArrayList<CropItem> items = new ArrayList<CropItem>();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            CropItem item = new CropItem();
            item.path = file.getString("SrcPath");
            item.outputPath = CROP_DIR + i + "_" + new File(item.path).getName();
            item.rotation = file.optInt("Rotation");
            item.x = file.optInt("ClipLeft");
            item.y = file.optInt("ClipTop");
            item.width = file.optInt("ClipRight") - item.x;
            item.height = file.optInt("ClipBottom") - item.y;
            items.add(item);
        }
        new ImageCropTask(callback, items, "AD").execute();
    }
}
