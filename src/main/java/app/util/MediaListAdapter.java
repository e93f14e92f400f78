/*
 * Backs a scrolling grid of media tiles from mediaItems. It binds each tile, turns a quick tap or
 * a checkbox click into a selection toggle, and starts a drag on a mostly horizontal swipe.
 * Selection state lives in the GalleryState singleton (checkedPaths, per-type counts), and each
 * toggle is reported as JSON through its uiHandler. ThumbnailTask later copies every checked file
 * and a thumbnail into the background gallery folders off the UI thread, fills resultArray, then
 * posts UiUpdateRunnable to return that array through the plugin callback. Callers set mediaItems,
 * selectionMode and mediaType before binding, and the activity must implement SelectionListener
 * for selection to work.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.etablet.contentcreator.MainActivity;
import com.samsung.etablet.contentcreator.R;
import com.samsung.etablet.contentcreator.plugins.UiHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class MediaListAdapter.
 */
public class MediaListAdapter extends BaseAdapter {

    /** The TAG. */
    static final String TAG = MediaListAdapter.class.getSimpleName();

    /** The media items. */
    public List<MediaItem> mediaItems;

    /** The context. */
    private MainActivity context;

    /** The selection mode. */
    public int selectionMode;

    /** The media type. */
    public int mediaType;

    /** The holder. */
    private ViewHolder holder = null;

    /**
     * Instantiates a new media list adapter.
     * 
     * @param context
     *            the context
     */
    public MediaListAdapter(MainActivity context) {
        // The activity is kept for resources, content resolvers, toasts, the thumbnail loader and,
        // in the selection handlers, as the SelectionListener.
        this.context = context;

        // Initialize the thumbLoader object
        thumbLoader = new ImageLoader(this.context);

        // Fetched once here; getView reuses it for every tile it has to inflate.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** The inflater. */
    private LayoutInflater inflater = null;

    /** The thumb loader. */
    private ImageLoader thumbLoader;

    /** The pending count. */
    private int pendingCount = 0;

    /** The selection listener. */
    private SelectionListener selectionListener = null;

    /** The result array. */
    JSONArray resultArray;

    /**
     * A null list and an empty list both report zero, so getView is never asked for a position
     * before mediaItems is set.
     */
    @Override
    public int getCount() {
        return mediaItems != null && mediaItems.size() > 0 ? mediaItems.size() : 0;
    }

    /**
     * Positions map straight to list indexes; setCheckedFlag reads MediaItem data through this
     * method.
     */
    @Override
    public Object getItem(int position) {
        return mediaItems.get(position);
    }

    /**
     * Every row reports id 0, so ids carry no identity here and only positions identify items.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Gets the thumb path.
     * 
     * @param position
     *            the position
     * @return the thumb path
     */
    public final String getThumbPath(int position) {
        // Resolution order: the MediaStore mini thumbnail row; if there is none, getThumbnail is
        // called only for its side effect of having MediaStore build one, and its returned bitmap
        // is dropped; then a second query; then createThumbPath as the last resort. A row whose
        // file is no longer on disk also falls through to createThumbPath.
        String path = mediaItems.get(position).path;
        long id = mediaItems.get(position).id;
        String ext = GalleryUtils.getFileExtension(path);
        boolean isImage = true;

        // The kind is chosen from the file extension alone, not from item.mediaType; anything not
        // recognised as video is handled as an image.
        if (GalleryUtils.isVideoFile(ext)) {
            isImage = false;
        }
        String thumbPath = queryThumbPath(id, isImage);

        if (thumbPath == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inSampleSize 2, any decode done under these options is at half width and half
            // height.
            options.inSampleSize = 2;
            if (isImage) {

                Images.Thumbnails.getThumbnail(context.getContentResolver(), id, Images.Thumbnails.MINI_KIND, options);

            } else {

                Video.Thumbnails.getThumbnail(context.getContentResolver(), id, Images.Thumbnails.MINI_KIND, options);
            }

            thumbPath = queryThumbPath(id, isImage);
            if (thumbPath == null) {
                thumbPath = createThumbPath(position);
            }
        } else {
            // The MediaStore row can outlive its file, so the path is checked on disk before it is
            // trusted.
            File file = new File(thumbPath);
            if (!file.exists()) {
                thumbPath = createThumbPath(position);
            }
        }
        return thumbPath;
    }

    /**
     * Looks up the external thumbnails table by media id and MINI_KIND and returns the DATA column
     * of the first row, or null when the cursor is null or empty.
     */
    private String queryThumbPath(long id, boolean isImage) {

        Cursor cursor = null;

        try {

            if (isImage) {

                // The selection is built by concatenating the numeric id; for id 42 it reads
                // "image_id = 42 AND kind = " followed by the MINI_KIND value.
                cursor = context.getApplicationContext().getContentResolver()
                        .query(Images.Thumbnails.EXTERNAL_CONTENT_URI, null, "image_id = " + id + " AND " + Images.Thumbnails.KIND + " = " + Images.Thumbnails.MINI_KIND,
                                null, null);
            } else {

                cursor = context.getApplicationContext().getContentResolver()
                        .query(Video.Thumbnails.EXTERNAL_CONTENT_URI, null, "video_id = " + id + " AND " + Video.Thumbnails.KIND + " = " + Video.Thumbnails.MINI_KIND,
                                null, null);
            }

            if ((cursor != null) && cursor.moveToFirst()) {

                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            }
        } finally {

            // The finally block closes the cursor on the early return as well as on the
            // fall-through null result.
            if (cursor != null) {

                cursor.close();
            }
        }
        return null;
    }

    /**
     * Writes a thumbnail of its own under GalleryUtils.thumbDirectory, named by media id (id 42
     * gives 42.PNG), although the bytes are JPEG-compressed at quality 90.
     */
    private String createThumbPath(int position) {

        String path = mediaItems.get(position).path;
        long id = mediaItems.get(position).id;
        String ext = GalleryUtils.getFileExtension(path);
        String thumbPath = GalleryUtils.thumbDirectory + id + ".PNG";
        Bitmap bitmap = null;

        if (GalleryUtils.isVideoFile(ext)) {

            // Video frames come from the file path. If no frame can be produced, the result
            // becomes GalleryUtils.getThumbPath(1) and nothing is written.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {

                thumbPath = GalleryUtils.getThumbPath(1);
            }
        } else {

            // decodeFile returns null for a file it cannot decode. extractThumbnail then returns
            // null as well, which leads to the GalleryUtils.getThumbPath(2) fallback.
            Bitmap source = BitmapFactory.decodeFile(path);

            // Scales and centre-crops the full decode to exactly 600 by 600 pixels.
            bitmap = ThumbnailUtils.extractThumbnail(source, 600, 600);
            if (bitmap == null) {

                thumbPath = GalleryUtils.getThumbPath(2);
            }
        }

        if (bitmap != null) {

            OutputStream output = null;
            try {

                output = new FileOutputStream(new File(thumbPath));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                // Recycled right after compression to free the pixel memory, since the bitmap is
                // not shown anywhere.
                bitmap.recycle();

                output.flush();
            } catch (FileNotFoundException e) {
                // Write failures are only logged. thumbPath is still returned even when no file was
                // written.
                Log.e(TAG, "MediaListAdapter.getThumbPathNoExist:: FileNotFoundException = " + Log.getStackTraceString(e));
            } catch (IOException e) {
                Log.e(TAG, "MediaListAdapter.getThumbPathNoExist:: IOException = " + Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.e(TAG, "MediaListAdapter.getThumbPathNoExist:: Exception = " + Log.getStackTraceString(e));
            } finally {

                // Runs on every path, including each caught exception, so the stream is never left
                // open.
                IoUtils.closeQuietly(output);
            }
        }
        return thumbPath;
    }

    /**
     * Builds or recycles a tile, resets it, sizes it, attaches touch handling, picks a placeholder
     * icon, starts the thumbnail load, and finally restores the check mark from GalleryState.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        String displayName = null;

        if (convertView == null) {
            // holder is a field rather than a local, so after each call it points at the tile
            // bound last; selectItem sets the checkbox on that holder.
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.media_thumb_view, null);
            holder.videoIcon = (ThumbImageView) convertView
                    .findViewById(R.id.videoIcon);
            holder.thumb = (ThumbImageView) convertView
                    .findViewById(R.id.th_thumb);
            holder.thumbIcon = (ThumbImageView) convertView
                    .findViewById(R.id.th_thumb_icon);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.th_checkBox);
            holder.fileName = (TextView) convertView
                    .findViewById(R.id.FileName);
            holder.bgImg = (RelativeLayout) convertView
                    .findViewById(R.id.bg_img);
            holder.bgCheckBox = (RelativeLayout) convertView
                    .findViewById(R.id.bg_checkBox);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view keeps whatever another position left on it, so every flag is reset here;
        // the checkbox and its overlay come back only for checked items further down.
        holder.videoIcon.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.thumb.setVisibility(View.GONE);
        holder.bgCheckBox.setVisibility(View.GONE);
        holder.fileName.setVisibility(View.VISIBLE);
        holder.thumbIcon.setVisibility(View.VISIBLE);
        holder.videoIcon.setImageResource(android.R.color.transparent);
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();

        // Tile side in pixels: widthPixels × 24.7 / 100 × ratio / density, floored to whole dp,
        // then converted back. Example: 2560 px wide at density 2.0 gives 632.32 × ratio ≈ 290.92,
        // divided by 2 ≈ 145.46, floored to 145 dp, which converts to 290 px.
        double ratio = 0.46008403361344535;

        double density = displaymetrics.density;
        int scaledBackgroundImgDimension = (int) Math.floor(displaymetrics.widthPixels * 24.7 / 100 * ratio / density);
        scaledBackgroundImgDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaledBackgroundImgDimension, displaymetrics);

        holder.bgImg.getLayoutParams().width = scaledBackgroundImgDimension;
        holder.bgImg.getLayoutParams().height = scaledBackgroundImgDimension;
        // A new listener is attached on every bind so it captures the current final position. Its
        // fields carry the gesture start across DOWN, MOVE and UP.
        holder.bgImg.setOnTouchListener(new View.OnTouchListener() {

            private long downTime;

            private float downX;

            private float downY;

            private float upX;

            private float upY;

            private float dx;

            private float dy;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                GalleryState galleryState = GalleryState.getInstance();

                switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Wall-clock milliseconds from Calendar; UP subtracts this to get the press
                    // length.
                    downTime = Calendar.getInstance().getTimeInMillis();
                    downX = motionEvent.getX();
                    downY = motionEvent.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float moveX = motionEvent.getX();
                    float moveY = motionEvent.getY();
                    // Every MOVE, even a short one, records this position as the selected index.
                    LibraryFragment.setSelectedIndex(position);
                    // Absolute values are used, so the swipe may go either way. Example: down at
                    // (100,100), move to (125,130) gives 25 > 20 and 30 < 50, so a drag starts.
                    if (Math.abs(downX - moveX) > 20 && Math.abs(downY - moveY) < 50) {

                        Log.d(TAG, "MediaListAdapter.getView(...).new OnTouchListener() {...}.onTouch:: Left to Right swipe performed");
                        String path = mediaItems.get(position).path;
                        long id = mediaItems.get(position).id;
                        String ext = GalleryUtils.getFileExtension(path);
                        String actualPath = StoragePaths.externalStoragePath + ".ETabletAuthor/ScaledImage/" + id + "."
                                + ext;
                        // The current media type decides the drag: type 3 never drags; type 1
                        // drags only while neither the original nor the scaled path is checked;
                        // every other type always drags.
                        if (galleryState.current.mediaType != 3) {
                            if (galleryState.current.mediaType != 1) {

                                // The view itself is the drag's local state, and no ClipData is
                                // attached.
                                view.startDrag(null, new View.DragShadowBuilder(view), view, 0);

                            } else if (!(galleryState.checkedPaths.contains(path))
                                    && !(galleryState.checkedPaths.contains(actualPath))) {

                                view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    long pressDuration = Calendar.getInstance().getTimeInMillis() - downTime;
                    upX = motionEvent.getX();
                    upY = motionEvent.getY();

                    // Example: down at (100,100), up at (110,108) after 250 ms gives dx 10 and dy
                    // 8, which counts as a tap.
                    dx = upX - downX;
                    dy = upY - downY;

                    // A tap counts only when limitMode is not 2, the press lasts under 400 ms, and
                    // the move is below 15 px either way.
                    if (galleryState.current.mediaType != 2 && pressDuration < 400 && Math.abs(dx) < 15 && Math.abs(dy) < 15) {

                        Log.d(TAG, "MediaListAdapter.getView(...).new OnTouchListener() {...}.onTouch:: On Item Clicked");
                        AppUtils.logElapsedTime("Step 1::Gallery::START::Content Selection");
                        selectItem(context, galleryState, position);

                        // The activity must implement SelectionListener; otherwise the tap throws
                        // ClassCastException after the selection has already changed.
                        if (context instanceof SelectionListener) {

                            selectionListener = (SelectionListener) context;
                        } else {

                            throw new ClassCastException();
                        }
                        // Under current media type 3 the library is not refreshed after a tap,
                        // while the checkbox path always refreshes.
                        if (galleryState.current.mediaType != 3) {

                            selectionListener.refreshLibrary();
                        }
                    }
                    break;
                }

                // Every event is claimed so that this tile goes on receiving MOVE and UP for the
                // rest of the gesture.
                return true;
            }

        });

        switch (selectionMode) {

        case 1:

            // In mode 1 the checkbox id is set to the position, and the shared checkClickListener
            // reads it back through getId. The checkbox is unchecked here and re-checked below
            // only if its path is selected.
            holder.checkBox.setId(position);
            holder.checkBox.setChecked(false);
            holder.checkBox.setOnClickListener(checkClickListener);
            break;
        case 2:

            // Modes 2 and 3 keep the checkbox hidden; mode 2 removes its listener and mode 3 makes
            // it unclickable. Any other mode leaves the checkbox as reset above.
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setOnClickListener(null);
            break;
        case 3:

            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setClickable(false);
            break;
        }

        MediaItem item = mediaItems.get(position);

        displayName = item.displayName;

        // The adapter-wide mediaType chooses the placeholder for all tiles. The default case
        // instead tests each item's own mediaType string, case-insensitively, with separate if
        // statements.
        switch (mediaType) {

        case 1:
            holder.videoIcon.setImageResource(R.drawable.ss_default_video);
            holder.thumbIcon.setImageResource(R.drawable.ss_default_video);
            holder.fileName.setText(displayName);
            break;
        case 2:
            holder.videoIcon.setImageResource(android.R.color.transparent);
            holder.thumbIcon.setImageResource(R.drawable.ss_default_image);
            holder.fileName.setText(displayName);
            break;
        case 3:
            holder.videoIcon.setImageResource(android.R.color.transparent);
            holder.thumbIcon.setImageResource(R.drawable.ss_default_audio);
            holder.fileName.setText(displayName);
            break;
        case 4:

            holder.videoIcon.setImageResource(android.R.color.transparent);
            holder.fileName.setText(displayName);
            // Only names ending in "pdf" get the reader icon; every other document gets the
            // presentation icon.
            if ((displayName != null) && (displayName.endsWith("pdf"))) {
                holder.thumbIcon.setImageResource(R.drawable.ss_default_reader);
            } else {
                holder.thumbIcon.setImageResource(R.drawable.ss_default_ppt);
            }
            break;
        default:
            if (item.mediaType.equalsIgnoreCase("image")) {
                holder.videoIcon.setImageResource(android.R.color.transparent);
                holder.thumbIcon.setImageResource(R.drawable.ss_default_image);
            }
            if (item.mediaType.equalsIgnoreCase("video")) {
                holder.videoIcon.setImageResource(R.drawable.ss_default_video);
                holder.thumbIcon.setImageResource(R.drawable.ss_default_video);
            }
            if (item.mediaType.equalsIgnoreCase("audio")) {
                holder.videoIcon.setImageResource(android.R.color.transparent);
                holder.thumbIcon.setImageResource(R.drawable.ss_default_audio);
            }
            if (item.mediaType.equalsIgnoreCase("application")) {
                holder.videoIcon.setImageResource(android.R.color.transparent);
                if ((displayName != null) && (displayName.endsWith("pdf"))) {
                    holder.thumbIcon.setImageResource(R.drawable.ss_default_reader);
                    holder.fileName.setText(displayName);
                    // This break leaves the switch straight away, so the pdf case sets the file
                    // name itself instead of reaching the shared setText below.
                    break;
                } else {
                    holder.thumbIcon.setImageResource(R.drawable.ss_default_ppt);
                }
            }
            holder.fileName.setText(displayName);
            break;
        }

        String path = item.path;
        long id = item.id;
        String filetype = item.mediaType;
        String ext = GalleryUtils.getFileExtension(path);
        // The scaled copy lives at externalStoragePath + the ScaledImage folder + id + "." + ext;
        // id 42 with ext jpg gives …/ScaledImage/42.jpg. The touch listener, selectItem and
        // setCheckedFlag rebuild the same path, so all four must change together.
        String actualPath = StoragePaths.externalStoragePath + ".ETabletAuthor/ScaledImage/" + id + "."
                + ext;

        // ImageLoader shows the thumbnail in the tile's thumb view and hides the placeholder.
        thumbLoader.loadImage(path, id, filetype, holder.bgImg);

        GalleryState galleryState = GalleryState.getInstance();

        // Check marks are restored only in modes 1 and 3. checkedPaths may hold either the
        // original path or the scaled copy, so both are tested.
        if ((selectionMode == 1 || selectionMode == 3)
                && galleryState.checkedPaths.size() > 0) {

            if (galleryState.checkedPaths.contains(path) || galleryState.checkedPaths.contains(actualPath)) {

                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
                holder.bgCheckBox.setVisibility(View.VISIBLE);
            }
        }

        AppUtils.logElapsedTime("Step 1::Gallery::END::Content Selection");
        return convertView;
    }

    /** The check click listener. */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {

        // One listener serves every tile, and the tile's position is recovered from the checkbox
        // id set while binding in mode 1. Unlike a tap, it always calls refreshLibrary, and it too
        // requires the activity to be a SelectionListener.
        public final void onClick(View view) {
            AppUtils.logElapsedTime("Step 1::Gallery::START::Content DeSelection");
            int position = view.getId();
            selectItem(context, GalleryState.getInstance(), position);
            if (context instanceof SelectionListener) {
                selectionListener = (SelectionListener) context;
            } else {
                throw new ClassCastException();
            }

            selectionListener.refreshLibrary();
        }
    };

    /**
     * Toggles the selection of an item.
     * 
     * @param context
     *            the context
     * @param galleryState
     *            the gallery state
     * @param position
     *            the position
     */
    private void selectItem(MainActivity context, GalleryState galleryState, int position) {

        // Milliseconds become whole seconds by integer division, so 15999 ms counts as 15 s.
        String path = mediaItems.get(position).path;
        long duration = mediaItems.get(position).duration;
        long durationVal = duration / 1000;
        String mediaType = mediaItems.get(position).mediaType;
        int minVideoSec = galleryState.videoLimits.getMinVideoSec();
        int maxVideoSec = galleryState.videoLimits.getMaxVideoSec();
        SelectionLimits selectionLimits = galleryState.options;

        // With current media type 1 and category "AD", a video outside [minVideoSec, maxVideoSec]
        // is rejected with a toast and no state change. With limits 5 and 60, 4 s and 61 s are
        // refused and 60 s is accepted.
        if (galleryState.current.mediaType == 1 && selectionLimits.category.equals("AD")) {
            if (mediaType.equalsIgnoreCase("video")) {
                if (durationVal < minVideoSec) {
                    ToastUtils.showToast(
                            context,
                            context.getResources().getString(
                                    R.string.MIA_SID_MIX_SELECT_VIDEO_LONGER_SEC, minVideoSec));
                    return;
                } else if (durationVal > maxVideoSec) {
                    ToastUtils
                            .showToast(
                                    context,
                                    context.getResources()
                                            .getString(
                                                    R.string.MIA_SID_MIX_PLAY_TIME_SELELCED_VIDEOS_NOT_EXCEED_RECOMMENDED,
                                                    galleryState.videoLimits.maxVideoSec, galleryState.videoLimits.minVideoSec,
                                                    galleryState.videoLimits.maxVideoSec));
                    return;
                }
            }
        }

        String ext = GalleryUtils.getFileExtension(path);
        long id = mediaItems.get(position).id;
        String actualPath = StoragePaths.externalStoragePath + ".ETabletAuthor/ScaledImage/" + id + "."
                + ext;
        File actualFile = new File(actualPath);

        // When the scaled copy exists, its path is the one stored and tested, which is why the
        // lookups elsewhere check both forms.
        if (actualFile.exists()) {
            path = actualFile.getAbsolutePath();
        }

        // Deselecting removes the path, unchecks the box, reports false with an empty thumb path
        // and decrements the count chosen by extension. Only the image branch also notifies the
        // client with "NO_MAX".
        if (galleryState.checkedPaths.contains(path)) {

            // if the path is already checked then
            // deselect the content
            galleryState.checkedPaths.remove(path);

            holder.checkBox.setChecked(false);

            setCheckedFlag(false, "", position);
            if (GalleryUtils.isVideoFile(ext)) {
                selectionLimits.videoCount--;
            } else {
                selectionLimits.imageCount--;
                GalleryUtils.notifyClient("NO_MAX");
            }
        } else {

            // Selecting needs both the selection-limit check and the media validation to pass; if
            // either fails, nothing changes.
            if (GalleryUtils.checkSelectionLimit(mediaType, context)) {

                if (GalleryUtils.validateMediaFile(MediaListAdapter.this.context, mediaType, path,
                        mediaItems.get(position).width, mediaItems.get(position).height)) {

                    galleryState.checkedPaths.add(path);

                    holder.checkBox.setChecked(true);

                    // getThumbPath can query MediaStore and write a thumbnail file, and here it
                    // runs on the UI thread inside the click or touch handler.
                    setCheckedFlag(true, getThumbPath(position), position);
                    if (GalleryUtils.isVideoFile(ext)) {
                        selectionLimits.videoCount++;
                    } else {
                        selectionLimits.imageCount++;
                    }
                }
            }
        }
        // Called on every path, even when a check refused the item, so visible tiles always rebind
        // against checkedPaths.
        notifyDataSetChanged();

    }

    /**
     * Sends the checked state of an item to the UI handler.
     * 
     * @param selectedFlag
     *            the selected flag
     * @param thumbPath
     *            the thumb path
     * @param position
     *            the position
     */
    private void setCheckedFlag(boolean selectedFlag, String thumbPath, int position) {

        // A new random UUID is made on each call, so selecting and deselecting the same item send
        // different uniqueIds.
        String contentId = UUID.randomUUID().toString();
        MediaItem mediaContent = (MediaItem) getItem(position);
        int contentWidth = mediaContent.width;
        int contentHeight = mediaContent.height;

        try {

            JSONObject checkedContent = new JSONObject();
            checkedContent.put("isDropDrag", false);
            String path = mediaContent.path;
            String ext = GalleryUtils.getFileExtension(path);
            long id = mediaContent.id;
            String actualPath = StoragePaths.externalStoragePath + ".ETabletAuthor/ScaledImage/" + id + "."
                    + ext;
            File actualFile = new File(actualPath);

            // When the scaled copy exists, its real size replaces the MediaItem size:
            // inJustDecodeBounds reads only the dimensions without decoding pixels. Example: a
            // 1024×768 copy of a 4000×3000 original is reported as 1024 by 768.
            if (actualFile.exists()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(actualFile.getAbsolutePath(), options);

                contentWidth = options.outWidth;
                contentHeight = options.outHeight;
                checkedContent.put("actualPath", actualFile.getAbsolutePath());
            } else {

                checkedContent.put("actualPath", mediaContent.path);
            }
            checkedContent.put("addCheckedContent", selectedFlag);
            checkedContent.put("uniqueId", contentId);
            // Extensions ppt and pptx map to "office" and pdf maps to "pdf"; everything else sends
            // the item's own mediaType string.
            if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")) {
                checkedContent.put("fileType", "office");
            } else if (ext.equalsIgnoreCase("pdf")) {
                checkedContent.put("fileType", "pdf");
            } else {
                checkedContent.put("fileType", mediaContent.mediaType);
            }
            checkedContent.put("width", contentWidth);
            checkedContent.put("height", contentHeight);
            checkedContent.put("fileName", mediaContent.displayName);
            // Whole seconds, floored: 15999 ms becomes 15.0.
            final double durationSec = Math.floor((mediaContent.duration) / (double) 1000);
            Log.d(TAG, "MediaListAdapter.setCheckedFlag:: MediaContentName = mediaContent.getMediaName(), duration = " + durationSec);
            checkedContent.put("duration", durationSec);
            // The thumb path is sent only when selecting; a deselection carries no thumbPath key.
            if (selectedFlag) {
                checkedContent.put("thumbPath", thumbPath);
            }
            // In selection mode 3 the JSON is built but never sent.
            if (selectionMode != 3) {

                GalleryState.getInstance().uiHandler.sendSuccess(checkedContent);
            }
        } catch (JSONException e) {
            Log.e(TAG, "MediaListAdapter.setCheckedFlag:: Exception = " + Log.getStackTraceString(e));
        }
    }

    /**
     * This class is used to hold the view holder attributes.
     */
    final static class ViewHolder {

        /** provide the video icon. */
        ImageView videoIcon;

        /** provide the file thumbnail. */
        ImageView thumb,

        /** provide the file thumbnail icon. */
        thumbIcon;

        /** provide the checkbox selection. */
        CheckBox checkBox;

        /** provide the file name. */
        TextView fileName;

        /** provide the backgroung media view. */
        RelativeLayout bgImg,

        /** provide the background check view. */
        bgCheckBox;
    }

    /**
     * The Class ThumbnailTask.
     */
    public final class ThumbnailTask extends AsyncTask<Object, Object, Object> {

        /** The progress dialog. */
        private ProgressDialog progressDialog;

        /**
         * Runs off the UI thread; the result is always null, since completion is signalled through
         * resultArray and UiUpdateRunnable.
         */
        @Override
        protected final Object doInBackground(Object... params) {
            return copyImagesInBackground();
        }

        /**
         * The dialog exists here because onPreExecute created it when the task started.
         * copyComplete is set even if some items failed to copy.
         */
        @Override
        protected final void onPostExecute(Object result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            GalleryState.getInstance().options.copyComplete = true;
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the runnable at
            // once. The false argument hides the overlay.
            context.runOnUiThread(new UiUpdateRunnable(context, false));
        }

        @Override
        protected final void onProgressUpdate(Object... values) {
        }

        /**
         * The dialog is shown on the UI thread before the copy begins, and it cannot be cancelled
         * by back or an outside touch.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context, R.style.CustomProgress);
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
        }

        /**
         * Copy images in background.
         * 
         * @return the void
         */
        private Void copyImagesInBackground() {

            // Makes sure both target folders exist before any copy, then starts a new resultArray
            // so results from an earlier run are not resent.
            GalleryUtils.createDirectories(StoragePaths.externalStoragePath + ".ETabletAuthor/BG/bg_gallery/thumb");
            GalleryUtils.createDirectories(StoragePaths.externalStoragePath + ".ETabletAuthor/BG/bg_gallery/actual");
            resultArray = new JSONArray();
            GalleryState galleryState = GalleryState.getInstance();

            // The item count is read once, so paths added to checkedPaths during the copy are not
            // processed.
            int count = galleryState.checkedPaths.size();
            OutputStream output = null;
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject itemObject = new JSONObject();

                    String thumbPath = null;
                    String actualPath = galleryState.checkedPaths.get(i);
                    String fileName;

                    if (actualPath == null) {
                        fileName = null;
                    } else {
                        fileName = actualPath.substring(actualPath.lastIndexOf('/') + 1);

                        long nanoTime = System.nanoTime();
                        String timestampTimeString = new StringBuilder().append(nanoTime).toString();

                        // The regex matches only the last dot, so "a.b.jpg" splits into "a.b" and
                        // "jpg".
                        String exp = "\\.(?=[^\\.]+$)";

                        String[] sourceArray = fileName.split(exp);

                        // The base name loses everything except letters, digits and spaces, and
                        // nanoTime is appended. Example: "my-photo(1).jpg" becomes
                        // "myphoto1_<nanoTime>.jpg". A name without an extension is used
                        // unchanged.
                        if (sourceArray.length > 1) {
                            exp = "[^a-zA-Z 0-9]+";
                            sourceArray[0] = sourceArray[0].replaceAll(exp, "");
                            fileName = sourceArray[0] + "_" + timestampTimeString
                                    + "." + sourceArray[1];
                        }
                    }

                    thumbPath = StoragePaths.externalStoragePath + ".ETabletAuthor/BG/bg_gallery/thumb/" + fileName;
                    actualPath = StoragePaths.externalStoragePath + ".ETabletAuthor/BG/bg_gallery/actual/" + fileName;

                    // The original file is copied into the actual folder under the new name, and
                    // its thumbnail goes into the thumb folder under the same name.
                    GalleryUtils.copyFileOrDir(new File(galleryState.checkedPaths.get(i)), new File(actualPath));

                    final Bitmap bitmap = GalleryUtils.makeThumbnail(galleryState.checkedPaths.get(i), true);
                    output = new FileOutputStream(new File(thumbPath));
                    // When makeThumbnail returns null, the thumb file is still created but left
                    // empty, and the item is still added to the results.
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                        bitmap.recycle();
                    }

                    output.flush();

                    itemObject.put("fileName", fileName);
                    // The result's actualPath is the original checked path, not the copy just
                    // written to the actual folder.
                    itemObject.put("actualPath", galleryState.checkedPaths.get(i));
                    itemObject.put("thumbPath", thumbPath);
                    resultArray.put(itemObject);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "MediaListAdapter.sendBackGroundImg:: FileNotFoundException  = " + Log.getStackTraceString(e));
                } catch (IOException e) {
                    Log.e(TAG, "MediaListAdapter.sendBackGroundImg:: IOException  = " + Log.getStackTraceString(e));
                } catch (JSONException e) {
                    Log.e(TAG, "MediaListAdapter.sendBackGroundImg:: JSONException  = " + Log.getStackTraceString(e));
                } catch (Exception e) {
                    Log.e(TAG, "MediaListAdapter.sendBackGroundImg:: Exception  = " + Log.getStackTraceString(e));
                } finally {

                    // Any failure skips only that item: it is logged, its stream is closed here,
                    // and the loop moves on.
                    IoUtils.closeQuietly(output);
                }
            }
            return null;
        }
    }

    /**
     * The Class UiUpdateRunnable.
     */
    public final class UiUpdateRunnable implements Runnable {

        /**
         * Captures the activity and the overlay flag; run() then reads resultArray from the
         * enclosing adapter at the moment it runs.
         */
        private MainActivity activity;

        private Boolean progressVisible;
        private MediaListAdapter adapter = MediaListAdapter.this;

        /**
         * @param activity
         *            the activity
         * @param isProgressVisible
         *            whether the overlay is shown
         */
        public UiUpdateRunnable(MainActivity activity, Boolean isProgressVisible) {
            // isProgressVisible is passed straight to setOverlayVisible when the runnable runs.
            this.activity = activity;
            this.progressVisible = isProgressVisible;
        }

        /**
         * Sets the overlay visibility, then sends resultArray as an OK plugin result. When the
         * handler has no callback context, nothing is sent.
         */
        @Override
        public final void run() {
            try {
                activity.setOverlayVisible(progressVisible);
                UiHandler handler = GalleryState.getInstance().uiHandler;
                JSONArray array = adapter.resultArray;
                if (handler.callbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, array);
                    // Keep-callback leaves the plugin callback open, so later results can be sent
                    // on the same context.
                    result.setKeepCallback(true);
                    handler.callbackContext.sendPluginResult(result);
                }
            } catch (Exception e) {
                // Any exception, including a missing uiHandler, is only logged, so the UI thread
                // is not brought down.
                Log.e(TAG, "MediaListAdapter.RunUiThread.run:: Exception = " + Log.getStackTraceString(e));
            }
        }
    }

}
