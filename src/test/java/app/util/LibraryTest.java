/*
 * Drives the media library panel and the UiHandler plugin through a started app under Robolectric,
 * with a fake MediaStore whose four rows point at real files in external storage. setUp resets the
 * shared GalleryState and AppSettings singletons before each test, because they outlive a single
 * test and would otherwise carry selections and counts over. Most tests open the panel through
 * open, which sends selectCategory then addGallery. They then act either through plugin calls via
 * AppHarness.exec or directly on the fragment's views and adapters. Results come back as
 * PluginResult messages in a Recorder, usually JSON objects read with json.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.etablet.contentcreator.MainActivity;
import com.samsung.etablet.contentcreator.R;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import testutil.AppHarness;

/** The media library panel and the UiHandler plugin, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** A MediaStore files table for the panel's queries. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * The in-memory database made in onCreate; setUp's media helper inserts rows straight into
         * it rather than through insert.
         */
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path gives an in-memory database, so each provider starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, _display_name TEXT,"
                    + " width INT, height INT, duration INT, media_type INT, date_modified INT)");
            return true;
        }
        /**
         * Only URIs whose path ends in /file, the MediaStore files table, get a cursor, and every
         * other URI yields null. The columns, selection and order come from the caller, so the
         * panel's own sort decides the row order the tests check.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return uri.getPath().endsWith("/file") ? db.query("files", p, s, a, null, null, o) : null;
        }
        /**
         * Ignores the URI's table and row and hands the same URI back; delete and update below
         * change nothing and report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { db.insert("files", null, v); return uri; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private AppHarness h;
    private MainActivity activity;
    private LibraryFragment fragment;
    private GalleryState state;
    /**
     * External storage directory holding the fake media files; the drop and copy tests compare
     * paths against it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Every field a test reads or changes is reset here. The image and video counts start at
        // 1, not 0, which is the base the selection tests count up from.
        state = GalleryState.getInstance();
        state.checkedPaths.clear();
        state.frames = new ArrayList<>();
        state.options.category = "";
        state.options.screenFriendlyName = "1000";
        state.options.imageCount = 1;
        state.options.videoCount = 1;
        state.options.sourceCounter = 0;
        state.options.copyComplete = false;
        state.options.maxImageNum = 10;
        state.current.mediaType = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app keeps the storage path of the sandbox's first test; AppHarness.start points Environment there.
        dir = new File(StoragePaths.externalStoragePath);
        dir.mkdirs();
        AppSettings.getInstance().playerType = 0;
        AppSettings.getInstance().selectedFilterIndex = -1;
        // Registered under the media authority so the app's MediaStore queries reach this
        // provider; the rows are in place before AppHarness.start starts the app.
        FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Dates decide the newest-first order: song.mp3 (400), beach.jpg (300), clip.mp4 (200),
        // old.jpg (100). Media types follow MediaStore: 1 image, 2 audio, 3 video.
        media(store, 1, "old.jpg", "image/jpeg", 1, 100, 0);
        media(store, 2, "beach.jpg", "image/jpeg", 1, 300, 0);
        media(store, 3, "clip.mp4", "video/mp4", 3, 200, 15999);
        media(store, 4, "song.mp3", "audio/mpeg", 2, 400, 5000);
        h = AppHarness.start();
        activity = h.activity;
        fragment = activity.libraryFragment;
    }

    /**
     * Writes a 64 x 32 PNG under every name, whatever the extension or MIME type, so any row can
     * be decoded for a thumbnail, and adds the matching row to the fake table.
     */
    private void media(FakeMediaStore store, int id, String name, String mime, int type, int date, int ms) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", file.getAbsolutePath());
        v.put("mime_type", mime);
        v.put("_display_name", name);
        v.put("width", 64);
        v.put("height", 32);
        v.put("duration", ms);
        v.put("media_type", type);
        v.put("date_modified", date);
        store.db.insert("files", null, v);
    }

    /**
     * Opens the panel in the given mode with screen code 1000, then idles 100 ms so queued work
     * runs. The returned Recorder holds the addGallery callback, which later tile, drag and
     * selection events report to.
     */
    private AppHarness.Recorder open(int mode, String category) throws Exception {
        h.exec("UiHandler", "selectCategory", "[\"" + category + "\"]");
        AppHarness.Recorder page = h.exec("UiHandler", "addGallery", "[true," + mode + ",\"1000\"]");
        h.idle(100);
        return page;
    }

    /**
     * Display name of the adapter row at the position, under whatever filter is active.
     */
    private String name(int position) {
        return ((MediaItem) fragment.galleryAdapter.getItem(position)).displayName;
    }

    private JSONObject json(PluginResult result) throws Exception {
        return new JSONObject(result.getMessage());
    }

    /**
     * Mode 2 lists all four rows, newest date first. addOverLay toggles the fragment's own overlay
     * between VISIBLE and GONE, while closing with addGallery false hides the activity overlay as
     * INVISIBLE rather than GONE.
     */
    @Test
    public void addGalleryOpensPanelNewestFirstAndClosing() throws Exception {
        AppHarness.Recorder page = open(2, "M");
        // The first result keeps its callback open so the same callback can carry later events.
        assertEquals("addGallerySuccess", page.results.get(0).getStrMessage());
        assertTrue(page.results.get(0).getKeepCallback());
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        assertEquals(4, fragment.galleryAdapter.getCount());
        assertEquals("song.mp3", name(0));
        assertEquals("beach.jpg", name(1));
        h.exec("UiHandler", "addOverLay", "[true]");
        assertEquals(View.VISIBLE, fragment.overlayView.getVisibility());
        h.exec("UiHandler", "addOverLay", "[false]");
        assertEquals(View.GONE, fragment.overlayView.getVisibility());
        h.exec("UiHandler", "addGallery", "[false,2]");
        assertEquals(View.INVISIBLE, activity.overlayLayout.getVisibility());
    }

    /**
     * Row 1 of the filter list is the video filter and row 2 the image filter; clicking video
     * leaves only clip.mp4 and sets the header label to Video.
     */
    @Test
    public void filterRowShowsTypeAndSearchFilters() throws Exception {
        open(2, "M");
        fragment.dropDownArrow.performClick();
        ListView list = fragment.rootView.findViewById(R.id.mediaTypeList);
        assertEquals(5, list.getAdapter().getCount());
        View video = list.getAdapter().getView(1, null, list);
        View image = list.getAdapter().getView(2, null, list);
        video.performClick(); // the row clicked is marked, not the row bound last
        assertTrue(video.findViewById(R.id.mediaFilterTxt).isSelected());
        assertFalse(image.findViewById(R.id.mediaFilterTxt).isSelected());
        assertEquals(1, fragment.galleryAdapter.getCount());
        assertEquals("clip.mp4", name(0));
        assertEquals("Video", ((TextView) fragment.rootView.findViewById(R.id.mediaType)).getText().toString());

        fragment.showContents(5);
        fragment.searchText.setText("BEACH");
        // The uppercase query still finds beach.jpg, so the search ignores case; closing the
        // search restores all four rows.
        fragment.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, fragment.galleryAdapter.getCount());
        fragment.rootView.findViewById(R.id.closeSearch).performClick();
        assertEquals(4, fragment.galleryAdapter.getCount());
    }

    /**
     * Mode 1 with filter 2 puts beach.jpg, the newest image, at tile 0. Checking it sends one JSON
     * with addCheckedContent true and raises imageCount from 1 to 2. Unchecking sends
     * addCheckedContent false followed by a NO_MAX status, hence the check on the second-last
     * result.
     */
    @Test
    public void checkingTileSelectsAndDeselectsToPage() throws Exception {
        AppHarness.Recorder page = open(1, "M");
        fragment.showContents(2);
        View tile = fragment.galleryAdapter.getView(0, null, fragment.gridView);
        tile.findViewById(0).performClick();
        JSONObject selected = json(page.last());
        assertTrue(selected.getBoolean("addCheckedContent"));
        assertFalse(selected.getBoolean("isDropDrag"));
        assertEquals("beach.jpg", selected.getString("fileName"));
        assertEquals("image", selected.getString("fileType"));
        assertTrue(selected.has("thumbPath"));
        assertEquals(1, state.checkedPaths.size());
        assertEquals(2, state.options.imageCount);
        tile.findViewById(0).performClick();
        assertFalse(json(page.results.get(page.results.size() - 2)).getBoolean("addCheckedContent"));
        assertEquals("NO_MAX", json(page.last()).getString("status"));
        assertEquals(0, state.checkedPaths.size());
    }

    /**
     * Both gestures share timestamps, so only the distance differs. A 40 px move between down and
     * up counts as a swipe and checks nothing, while a 2 px move counts as a tap and checks the
     * tile.
     */
    @Test
    public void quickSwipeIsNoTap() throws Exception {
        open(3, "M");
        View bg = fragment.galleryAdapter.getView(0, null, fragment.gridView).findViewById(R.id.bg_img);
        long t = SystemClock.uptimeMillis();
        bg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        bg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 50, 0));
        assertEquals(0, state.checkedPaths.size());
        bg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        bg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 102, 50, 0));
        assertEquals(1, state.checkedPaths.size());
    }

    /**
     * restorePreviousState carries only actualPath values that are not on disk, so the counts
     * follow from the path names alone: one .mp4 and one .jpg raise each count from 1 to 2. With
     * category L in mode 2 the filter list holds two rows.
     */
    @Test
    public void restoreAndAddSelectionRebuildSelection() throws Exception {
        open(2, "L");
        h.exec("UiHandler", "restorePreviousState",
                "[true,[{\"actualPath\":\"/x/a.mp4\"},{\"actualPath\":\"/x/b.jpg\"}]]");
        assertEquals(2, state.checkedPaths.size());
        assertEquals(2, state.options.videoCount);
        assertEquals(2, state.options.imageCount);
        assertEquals(2, fragment.mediaTypeAdapter.getCount());
        // addSelection true adds a path and counts it; false removes one, here taking videoCount
        // back from 2 to 1.
        h.exec("UiHandler", "addSelection", "[true,\"/x/c.png\"]");
        assertTrue(state.checkedPaths.contains("/x/c.png"));
        assertEquals(3, state.options.imageCount);
        h.exec("UiHandler", "addSelection", "[false,\"/x/a.mp4\"]");
        assertEquals(1, state.options.videoCount);
    }

    /**
     * The no-argument obtain is reached by reflection and only the action and coordinates are set;
     * every other field keeps its default.
     */
    private static DragEvent drag(int action, float x, float y) {
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mX", x);
        ReflectionHelpers.setField(event, "mY", y);
        return event;
    }

    /**
     * Frame f1 covers 0..200 on both axes. DRAG_STARTED reports frameId -1 (no frame), and a
     * location at (50, 60) falls inside f1 and reports it.
     */
    @Test
    public void dragToFrameAndDropSendsJson() throws Exception {
        AppHarness.Recorder page = open(2, "M");
        h.exec("UiHandler", "DragDropAction",
                "[[{\"frameId\":\"f1\",\"left\":0,\"right\":200,\"top\":0,\"bottom\":200}]]");
        // Filter 1 leaves only videos, so tile 0 is clip.mp4.
        fragment.showContents(1);
        View bg = fragment.galleryAdapter.getView(0, null, fragment.gridView).findViewById(R.id.bg_img);
        long t = SystemClock.uptimeMillis();
        bg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 10, 0)); // starts the drag of tile 0
        // The listener is built directly and called with events from drag, so no system drag
        // session is needed; the touch sequence above picks the dragged tile.
        View.OnDragListener listener = fragment.new DragDropListener();
        listener.onDrag(fragment.gridView, drag(DragEvent.ACTION_DRAG_STARTED, 0, 0));
        assertEquals("-1", json(page.last()).getString("frameId"));
        listener.onDrag(fragment.gridView, drag(DragEvent.ACTION_DRAG_LOCATION, 50, 60));
        assertEquals("f1", json(page.last()).getString("frameId"));
        listener.onDrag(fragment.gridView, drag(DragEvent.ACTION_DROP, 50, 60));
        JSONObject drop = json(page.last());
        assertTrue(drop.getBoolean("isDropDrag"));
        assertEquals("clip.mp4", drop.getString("fileName"));
        assertEquals(new File(dir, "clip.mp4").getAbsolutePath(), drop.getString("actualPath"));
        // The expected x is 60 though the drop was at x 50, so these asserts pin the listener's
        // own coordinate mapping rather than the raw event values.
        assertEquals(60, drop.getInt("xCordinate"));
        assertEquals(60, drop.getInt("yCordinate"));
        assertEquals("video", drop.getString("fileType"));
        // The 15999 ms row becomes 15, so the duration is whole seconds, truncated rather than
        // rounded.
        assertEquals(15, drop.getInt("duration"));
        assertEquals(GalleryUtils.getThumbPath(1), drop.getString("thumbPath"));
        assertTrue(new File(drop.getString("thumbPath")).length() > 0); // the placeholder written at the start
        assertTrue(drop.has("uniqueId") && drop.has("width") && drop.has("imgPath"));
    }

    /**
     * Runs plugin actions without opening the panel: the category, source counter and orientation
     * setters, thumbnail creation, the video link and the camera.
     */
    @Test
    public void pageActions() throws Exception {
        assertEquals("called", h.exec("UiHandler", "selectCategory", "[\"AD\"]").last().getStrMessage());
        h.exec("UiHandler", "setSourceCounter", "[1]");
        assertEquals(1, state.options.sourceCounter);
        h.exec("UiHandler", "setOrientation", "[\"9999\"]");
        assertEquals("9999", state.options.screenFriendlyName);

        String file = new File(dir, "beach.jpg").getAbsolutePath();
        AppHarness.Recorder thumbs = h.exec("UiHandler", "createCopyThumbnail",
                "[{\"actualPath\":\"" + file + "\",\"uniqueId\":\"u1\",\"fileType\":\"image\"}]");
        AppHarness.Recorder stored = h.exec("UiHandler", "addGallery", "[false,2]"); // while the thumbnail is made
        // The thumbnail is written in the background and await blocks for its result; imgPath is
        // the thumbnail directory plus the uniqueId with a .jpeg suffix.
        JSONArray made = new JSONArray(thumbs.await(1, 5000).getMessage());
        assertEquals(GalleryUtils.thumbDirectory + "u1.jpeg", made.getJSONObject(0).getString("imgPath"));
        assertTrue(new File(GalleryUtils.thumbDirectory, "u1.jpeg").exists());
        h.exec("UiHandler", "DragDropAction", "[]");
        assertEquals("called", stored.last().getStrMessage());

        h.exec("UiHandler", "openYouTubeVideo", "[\"abc\",\"https://y/watch?v=abc\"]");
        // The first argument becomes the vnd.youtube data URI of the started intent.
        assertEquals("vnd.youtube:abc", shadowOf(activity).getNextStartedActivity().getDataString());

        // A resolve entry for the image-capture intent gives the shadow package manager a camera
        // activity to find. The RESULT_OK with null data then leads the app to pass the album
        // folder to the media scanner.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "cam";
        camera.activityInfo.name = "Cam";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        h.exec("UiHandler", "addCamera", "[]");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(AlbumStorage.getInstance(activity).path));
    }

    /**
     * Writes a black and white striped PNG: with vertical true the stripes run by column,
     * otherwise by row, each period pixels wide. For example, period 1 with vertical true makes
     * column 0 black, 1 white, 2 black.
     */
    private File stripes(String name, int width, int height, boolean vertical, int period) throws Exception {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = ((vertical ? i % width : i / width) / period) % 2 == 0 ? Color.BLACK : Color.WHITE;
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * NATIVE graphics mode makes Robolectric decode and scale real pixels, so the stripe checks
     * see actual sampling.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void copyThumbnailsKeepTheImagesDetail() throws Exception {
        File small = stripes("small.png", 64, 32, true, 1); // under 960x540: kept at full size
        File tall = stripes("tall.png", 1080, 2160, false, 8); // a 270x540 thumbnail, sampled by 4
        AppHarness.Recorder thumbs = h.exec("UiHandler", "createCopyThumbnail", "[{\"actualPath\":\"" + small
                + "\",\"uniqueId\":\"s1\",\"fileType\":\"image\"},{\"actualPath\":\"" + tall
                + "\",\"uniqueId\":\"t1\",\"fileType\":\"image\"}]");
        JSONArray made = new JSONArray(thumbs.await(1, 5000).getMessage());
        Bitmap smallThumb = BitmapFactory.decodeFile(made.getJSONObject(0).getString("imgPath"));
        assertEquals(64, smallThumb.getWidth());
        // One-pixel stripes survive only if the small image is copied without resampling; any
        // blending would turn columns grey.
        for (int x = 0; x < 64; x++)
            assertEquals("column " + x, x % 2 == 0 ? Color.BLACK : Color.WHITE, smallThumb.getPixel(x, 10));
        Bitmap tallThumb = BitmapFactory.decodeFile(made.getJSONObject(1).getString("imgPath"));
        assertEquals(540, tallThumb.getHeight());
        // Thumbnail row y comes from source row 4y, and 4y / 8 = y / 2, so rows 0 and 1 are black,
        // rows 2 and 3 white, and so on. Any other sampling factor or smoothing breaks the
        // pattern.
        for (int y = 0; y < 540; y++)
            assertEquals("row " + y, (y / 2) % 2 == 0 ? Color.BLACK : Color.WHITE, tallThumb.getPixel(100, y));
    }

    /**
     * Checks beach.jpg by hand and presses the background header. The copy runs off the main
     * thread, so the loop sleeps and idles in turns, up to 50 rounds of about 50 ms, until
     * copyComplete is set.
     */
    @Test
    public void backgroundHeaderCopiesCheckedImages() throws Exception {
        AppHarness.Recorder page = open(3, "M");
        state.checkedPaths.add(new File(dir, "beach.jpg").getAbsolutePath());
        fragment.headerBackground.performClick();
        for (int i = 0; i < 50 && state.options.copyComplete == false; i++) {
            Thread.sleep(50);
            h.idle(10);
        }
        // One more idle lets a result posted after copyComplete reach the Recorder.
        h.idle(10);
        JSONObject copied = new JSONArray(page.last().getMessage()).getJSONObject(0);
        // The copy gets text appended after the base name, so only the beach_ prefix is fixed.
        assertTrue(copied.getString("fileName").startsWith("beach_"));
        assertTrue(new File(copied.getString("thumbPath")).exists());
        assertTrue(new File(StoragePaths.externalStoragePath + ".ETabletAuthor/BG/bg_gallery/actual/"
                + copied.getString("fileName")).exists());
    }

    /**
     * Seeding the adapter's private thumbnail cache under the item's path makes getView show the
     * thumbnail and hide the fallback icon.
     */
    @Test
    public void gridTileShowsCachedThumbnailAndCacheEvicts() throws Exception {
        open(2, "M");
        fragment.showContents(2);
        String path = ((MediaItem) fragment.galleryAdapter.getItem(0)).path;
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ((ImageLoader) ReflectionHelpers.getField(fragment.galleryAdapter, "thumbLoader")).memoryCache.put(path, bitmap);
        View tile = fragment.galleryAdapter.getView(0, null, fragment.gridView);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.th_thumb).getVisibility());
        assertEquals(View.GONE, tile.findViewById(R.id.th_thumb_icon).getVisibility());

        // Each entry is the same 10 x 10 ARGB_8888 bitmap of 400 bytes, so three would total 1200
        // against maxSize 1000. Reading a first makes b the least recently used, and b is the one
        // dropped when c goes in.
        BitmapMemoryCache cache = new BitmapMemoryCache();
        cache.maxSize = 1000;
        cache.put("a", bitmap);
        cache.put("b", bitmap);
        cache.get("a");
        cache.put("c", bitmap);
        assertNull(cache.get("b"));
        assertSame(bitmap, cache.get("c"));
        assertTrue(cache.currentSize <= 1000);
    }

    /**
     * ADClipPlugin action 7035 sets the slot length in seconds. clip.mp4 lasts 15 s, so a 10 s
     * slot accepts it on the second click of the same view.
     */
    @Test
    public void adThemeLimitBoundsVideoDurationAndImageCount() throws Exception {
        AppHarness.Recorder page = open(1, "AD");
        h.exec("ADClipPlugin", "7035", "[20]");
        fragment.showContents(1);
        View tile = fragment.galleryAdapter.getView(0, null, fragment.gridView);
        tile.findViewById(0).performClick(); // clip.mp4 lasts 15 s, under the 20 s slot
        assertEquals(0, state.checkedPaths.size());
        h.exec("ADClipPlugin", "7035", "[10]");
        tile.findViewById(0).performClick();
        assertEquals(1, state.checkedPaths.size());

        h.exec("ADClipPlugin", "7035", "[60]"); // one slot: one image
        fragment.showContents(2);
        fragment.galleryAdapter.getView(0, null, fragment.gridView).findViewById(0).performClick();
        // Checking the first image fills the one image the 60 s slot allows, so the second-last
        // result is a MAX status.
        assertEquals("MAX", json(page.results.get(page.results.size() - 2)).getString("status"));
        // Tile 1's check view is looked up by id 1, as tile 0's was by id 0. The refused image
        // leaves the selection at the video plus one image, and the error text carries the limit
        // 1.
        fragment.galleryAdapter.getView(1, null, fragment.gridView).findViewById(1).performClick();
        assertEquals(activity.getString(R.string.MIA_SID_MIX_WARN_IMAGE_NUM_KR_16, 1), json(page.last()).getString("errMsg"));
        assertEquals(2, state.checkedPaths.size());
    }

    /**
     * The listener is replaced by a stub so checkSelectionLimit can report without a page. Each
     * row sets the counts and screen code and expects a verdict. For example, M allows imageCount
     * 9 but not 10, code 9999 refuses an L image, and sourceCounter 1 refuses an L video.
     */
    @Test
    public void selectionLimitsByCategory() {
        String[][] cases = { // category, type, imageCount, videoCount, sourceCounter, code, valid
                {"M", "image", "9", "1", "0", "1000", "true"}, {"M", "image", "10", "1", "0", "1000", "false"},
                {"L", "image", "8", "1", "0", "1000", "true"}, {"L", "image", "3", "1", "0", "9999", "false"},
                {"L", "video", "1", "1", "0", "1000", "true"}, {"L", "video", "1", "1", "1", "1000", "false"},
                {"AD", "video", "1", "4", "0", "1000", "false"}, {"AD", "image", "10", "1", "0", "1000", "true"},
                {"I", "image", "6", "1", "0", "1000", "false"}, {"P", "audio", "99", "1", "0", "1000", "true"},
                {"X", "image", "500", "1", "0", "1000", "true"}};
        state.listener = new GalleryState.StatusListener() {
            public void sendStatus(String status) { }
            public void sendResult(JSONObject result) { }
        };
        for (String[] c : cases) {
            state.options.category = c[0];
            state.options.imageCount = Integer.parseInt(c[2]);
            state.options.videoCount = Integer.parseInt(c[3]);
            state.options.sourceCounter = Integer.parseInt(c[4]);
            state.options.screenFriendlyName = c[5];
            assertEquals(String.join(",", c), Boolean.parseBoolean(c[6]), GalleryUtils.checkSelectionLimit(c[1], activity));
        }
        // The last row left category X, which passed with imageCount 500; with mediaType 3 and ten
        // paths checked the same image request is refused.
        state.current.mediaType = 3;
        for (int i = 0; i < 10; i++) state.checkedPaths.add("/p" + i);
        assertFalse(GalleryUtils.checkSelectionLimit("image", activity));
    }

    /**
     * With playerType 1 a portrait 1080 x 1920 video is refused and the portrait message goes to
     * the page, 2000 x 1000 is refused and 1920 x 1080 passes. playerType 4 accepts 4096 x 2160
     * but not one pixel wider. A negative image width is refused and reported with isValidContent
     * false.
     */
    @Test
    public void validationRulesReachPage() throws Exception {
        AppHarness.Recorder page = open(1, "M");
        AppSettings settings = AppSettings.getInstance();
        settings.playerType = 1;
        assertFalse(GalleryUtils.validateMediaFile(activity, "video", "/v.mp4", 1080, 1920));
        assertEquals(activity.getString(R.string.MIS_SID_PROTRAIT_ORENTATION_VIDEOS_NOT_SUPPORT), json(page.last()).getString("errMsg"));
        assertFalse(GalleryUtils.validateMediaFile(activity, "video", "/v.mp4", 2000, 1000));
        assertTrue(GalleryUtils.validateMediaFile(activity, "video", "/v.mp4", 1920, 1080));
        settings.playerType = 4;
        assertTrue(GalleryUtils.validateMediaFile(activity, "video", "/v.mp4", 4096, 2160));
        assertFalse(GalleryUtils.validateMediaFile(activity, "video", "/v.mp4", 4097, 2160));
        assertFalse(GalleryUtils.validateMediaFile(activity, "image", "/x.jpg", -1, 10));
        assertFalse(json(page.last()).getBoolean("isValidContent"));
    }

    /**
     * playerType and screen code are set after the panel opens, then the dropdown is closed and
     * reopened, so the label counts reflect the settings at the time the list opens. For example,
     * playerType 1 cuts M in mode 2 from 5 rows to 3, and code 9999 cuts it to 1.
     */
    @Test
    public void filterListsByCategoryAndMode() throws Exception {
        Object[][] cases = { // category, mode, playerType, code, labels
                {"AD", 1, 0, "1000", 3}, {"AD", 2, 0, "1000", 1}, {"M", 2, 0, "1000", 5}, {"M", 2, 1, "1000", 3},
                {"M", 2, 1, "9999", 1}, {"L", 1, 0, "1000", 2}, {"L", 1, 1, "9999", 1}, {"S", 1, 0, "1000", 1}};
        for (Object[] c : cases) {
            open((Integer) c[1], (String) c[0]);
            AppSettings.getInstance().playerType = (Integer) c[2];
            state.options.screenFriendlyName = (String) c[3];
            fragment.closeDropdown();
            fragment.dropDownArrow.performClick();
            ListView list = fragment.rootView.findViewById(R.id.mediaTypeList);
            assertEquals(java.util.Arrays.toString(c), c[4], list.getAdapter().getCount());
        }
    }
}
