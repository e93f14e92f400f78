/*
 * Hosts the Cordova web app with a native media library overlay, and holds back storage setup
 * until write access to external storage is granted. Cordova's init, called from onCreate, drives
 * makeWebView and createViews. createViews either prepares storage at once or, after a two-second
 * splash, shows the permission page and asks for access; it also takes a wake lock, registers a
 * media-scan receiver and builds the overlay that hosts LibraryFragment. The permission dialog,
 * the settings screen and onStart all meet at request code 1001; once access is granted,
 * onStorageGranted rebuilds the .ETabletAuthor tree and onStart loads the start page and marks the
 * app initialized. Lifecycle callbacks send status 1 or 2 to the page through eventBridge, and
 * setOverlayVisible and onKeyDown share GalleryState.backPending to route the back key.
 */
package com.samsung.etablet.contentcreator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.AlbumStorage;
import app.util.AppSettings;
import app.util.AppUtils;
import core.AppWebView;
import core.AssetCopyTask;
import core.FolderCreateTask;
import app.util.GalleryState;
import app.util.GalleryUtils;
import app.util.ImageCropTask;
import app.util.LibraryFragment;
import app.util.MediaItem;
import app.util.MediaListAdapter;
import core.MediaScanReceiver;
import app.util.SelectionListener;
import app.util.StoragePaths;
import app.util.TextStyle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides hosting Cordova, acts as the SelectionListener for the library, so the fragment can ask
 * it to refresh through refreshLibrary.
 */
public class MainActivity extends CordovaActivity implements SelectionListener {

    /**
     * Together with isPortrait, tracks whether a landscape change follows a portrait one;
     * onConfigurationChanged reads and resets both.
     */
    private boolean orientationChecked;
    private boolean isPortrait;

    private AppWebView webView;
    private MediaScanReceiver scanReceiver;
    private PowerManager.WakeLock wakeLock;

    /**
     * Holds the last AssetCopyTask started; startAssetTasks only starts new tasks while this is
     * null or still PENDING.
     */
    public AssetCopyTask assetTask;

    public LibraryFragment libraryFragment;
    private LinearLayout fragmentContainer;
    private ViewGroup rootView;
    public ImageCropTask helper;

    /**
     * Checked by generateThumbnails before each item; when seen set, it is cleared and an empty
     * result is returned.
     */
    public boolean cancelRequested;

    private Button exitButton;
    private Button settingButton;

    // Permission related views.
    RelativeLayout permissionPage;
    RelativeLayout splashScreen;
    public SharedPreferences prefs;

    /**
     * Container placed over the web view that holds the library fragment; setOverlayVisible
     * toggles it between VISIBLE and INVISIBLE.
     */
    public RelativeLayout overlayLayout;

    /**
     * Keeps createViews and onStart from both scheduling a permission request;
     * onRequestPermissionsResult clears it so a later onStart can ask again.
     */
    boolean permissionRequested;
    /**
     * When non-null, receives status 1 or 2 from onStart, onResume and onPause, each result sent
     * with keepCallback so the JavaScript side can receive further results.
     */
    public CallbackContext eventBridge = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before super.init, because init calls makeWebView and
        // createViews, which look up views from this layout.
        setContentView(R.layout.activity_main);

        permissionPage = (RelativeLayout) findViewById(R.id.permission_page);
        splashScreen = (RelativeLayout) findViewById(R.id.splash_screen);

        // Both buttons live inside the permission page; their handlers are attached at the end of
        // createViews.
        exitButton = permissionPage.findViewById(R.id.exit);
        settingButton = permissionPage.findViewById(R.id.setting);

        super.init();
        TextStyle.overrideTypeface(this.getApplicationContext(), "SERIF", "fonts/NotoSans-Regular.ttf");

        // Both orientation flags start false, so the first non-portrait configuration change ends
        // the process (see onConfigurationChanged).
        orientationChecked = false;
        isPortrait = false;
    }

    // Builds the Cordova web view on top of the web view from the layout.
    @Override
    public final CordovaWebView makeWebView()
    {
        AppWebView cordovaWebView = (AppWebView) findViewById(R.id.cordovaWebView);

        // A minimum font size of 1 and a text zoom of 100 keep page text at the size the page
        // sets, regardless of the system font scale.
        cordovaWebView.getSettings().setMinimumFontSize(1);
        cordovaWebView.getSettings().setTextZoom(100);
        return new CordovaWebViewImpl(new SystemWebViewEngine(cordovaWebView));
    }

    @Override
    public final void createViews() {

        // Replaces Cordova's own view setup; the web view already sits in the layout from
        // onCreate, so here it is only looked up.
        webView = (AppWebView) findViewById(R.id.cordovaWebView);

        Handler handler = new Handler();
        // Two seconds later, clears the splash only if access is already granted; without access,
        // the request path clears it instead.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (AppUtils.hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    if(splashScreen != null) {
                        splashScreen.setBackground(null);
                        splashScreen.removeAllViews();
                        splashScreen = null;
                    }
                }
            }
        }, 2000);

        // Must be read before the isAppInitialized check below; onStart and the other handlers
        // reuse this field.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // On a first run, storage is set up at once when runtime permissions do not apply or
        // access is already held; otherwise the request is delayed. Once initialized, only a
        // pending asset copy triggers prepareFolders; when both flags are set, neither branch
        // runs.
        if (!AppUtils.isAppInitialized(prefs)) {
            if (!AppUtils.isRuntimePermissionSupported() || AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                onStorageGranted();
            }
            else
            {
                // Set when the request is scheduled, so onStart does not schedule a second one.
                permissionRequested = true;
                // The delay lets the splash show for two seconds before the permission page and
                // system dialog replace it.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(splashScreen != null) {
                            splashScreen.setBackground(null);
                            splashScreen.removeAllViews();
                            splashScreen = null;
                        }

                        if (permissionPage != null) {
                            permissionPage.setVisibility(View.VISIBLE);
                        }

                        // The list is built when the Runnable runs, not when it is scheduled, so
                        // access granted during the delay produces no request.
                        List<String> missingPermissions = new ArrayList<>();
                        if (!AppUtils.hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }

                        if (!missingPermissions.isEmpty()) {
                            permissionRequested = true;
                            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1001);
                        }

                    }
                }, 2000);
            }
        } else if (!AppUtils.isAssetsCopied(prefs)) {
            prepareFolders();
        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock taken without a timeout keeps the CPU running while the screen is
        // off, until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExpressAuthor:MyWakelockTag");
        wakeLock.acquire();

        scanReceiver = new MediaScanReceiver();
        // The scanner-finished broadcast carries a file: URI as its data, so the filter needs the
        // "file" scheme or it would never match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        registerReceiver(scanReceiver, filter);

        overlayLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Converts percentages of screen width to whole dp and back to pixels. With a width of
        // 1920 px at density 2.0: 24.7*1920/100/2 = 237.12, floored to 237 dp, which is 474 px
        // wide; 8.75*1920/100/2 = 84 dp, a 168 px left margin.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float logicalDensity = metrics.density;
        int panelWidth = (int) Math.floor(24.7 * metrics.widthPixels / 100 / logicalDensity);
        int leftMargin = (int) Math.floor(8.75 * metrics.widthPixels / 100 / logicalDensity);

        float toPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, panelWidth, metrics);
        float leftMarginPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftMargin, metrics);
        int toPxInt = (int) toPixel;
        int leftMarginPixelInt = (int) leftMarginPixel;
        // For densities strictly between 1.0 and 1.5, fixed sizes replace the percentages: at
        // density 1.33, 275 dp gives about 365 px of width and 94 dp about 125 px of margin.
        if (logicalDensity > 1.0 && logicalDensity < 1.5) {
            toPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 275, getResources().getDisplayMetrics());
            leftMarginPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 94, getResources().getDisplayMetrics());
            toPxInt = (int) toPixel;
            leftMarginPixelInt = (int) leftMarginPixel;
        }
        layoutParams.leftMargin = leftMarginPixelInt;
        layoutParams.width = toPxInt;
        overlayLayout.setLayoutParams(layoutParams);

        // The overlay is added to the web view's parent after the web view, so it draws on top of
        // the page.
        rootView = (ViewGroup) webView.getParent();
        // A fragment already found under the tag is reused only if visible. Otherwise a new one
        // goes into a fresh container with id 12345, which must be in the hierarchy before the
        // committed transaction runs; here it is added in this same pass.
        libraryFragment = (LibraryFragment) getFragmentManager().findFragmentByTag("LIB_FRAGMENT_LIST");
        if (libraryFragment == null || !libraryFragment.isVisible()) {
            libraryFragment = LibraryFragment.newInstance("0");
            fragmentContainer = new LinearLayout(this);
            fragmentContainer.setOrientation(LinearLayout.HORIZONTAL);
            fragmentContainer.setId(12345);
            getFragmentManager().beginTransaction().replace(fragmentContainer.getId(), libraryFragment, "LIB_FRAGMENT_LIST").commit();
            overlayLayout.addView(fragmentContainer);
        }
        rootView.addView(overlayLayout);
        // The drag listener is an inner class of the fragment, so drops anywhere in the root view
        // are handled by whichever fragment instance libraryFragment refers to now.
        rootView.setOnDragListener(libraryFragment.new DragDropListener());
        // Starts hidden; setOverlayVisible(true) is the only place in this class that shows it.
        overlayLayout.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.overlay_layout, null);

        AppSettings settings = AppSettings.getInstance();
        // The player type is copied into the AppSettings singleton once here; loadStartUrl reads
        // it from prefs again.
        settings.playerType = AppUtils.getPlayerType(prefs);

        final MainActivity activity = this;

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish leads to onDestroy, which also ends the process.
                activity.finish();
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                // shouldShowRequestPermissionRationale is false both before any request and after
                // the user chose not to be asked again; in that case the app details screen opens
                // instead, and its result returns to onActivityResult under code 1001.
                if(!activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent,1001);
                }
                else {
                    // Otherwise the system dialog can still appear, so access is requested again
                    // and the answer arrives in onRequestPermissionsResult.
                    if (!AppUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        List<String> missingPermissions = new ArrayList<>();
                        missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        activity.requestPermissions(missingPermissions.toArray(new
                                String[missingPermissions.size()]), 1001);
                    }
                }
            }
        });
    }

    /**
     * Decides whether the bundled assets need copying into the app's storage tree, and starts the
     * copy if so.
     */
    public void prepareFolders() {

        File freeTemplatesDir = new File(StoragePaths.externalStoragePath, ".ETabletAuthor/FreeTemplates/");
        File bgDir = new File(StoragePaths.externalStoragePath, ".ETabletAuthor/BG/");
        File themesDirect = new File(StoragePaths.externalStoragePath, ".ETabletAuthor/ADClip/BG/");
        Log.d(TAG, "freeTemplatesPlayerOne.length() : " + freeTemplatesDir.length() + " bgImage.length() :  " +
                bgDir.length() + "  theme.length() : " + themesDirect.length());
        Log.d(TAG, "Utils.isAssetCopied(mPrefs) :" + AppUtils.isAssetsCopied(prefs));

        // On a first run the three asset folders are deleted, so the copy starts from empty
        // folders.
        if(!AppUtils.isAppInitialized(prefs)) {
            AppUtils.deleteFileByPath(freeTemplatesDir.getAbsolutePath());
            AppUtils.deleteFileByPath(bgDir.getAbsolutePath());
            AppUtils.deleteFileByPath(themesDirect.getAbsolutePath());
        }

        // Any one condition starts the copy: a folder is absent, a folder reports a length of 0,
        // or the prefs flag says assets were never copied.
        if (!freeTemplatesDir.exists() || freeTemplatesDir.length() == 0 || !bgDir.exists() || bgDir.length() == 0 ||
                        !themesDirect.exists() || themesDirect.length() == 0 || !AppUtils.isAssetsCopied(prefs)) {
            startAssetTasks();
        }
    }

    /**
     * Creates the thumbnail directory, then the per-player working folders when needed.
     */
    private void createFolders() {
        File myTemplateDir = new File(StoragePaths.externalStoragePath, ".ETabletAuthor/RHE/MyTemplate/");
        File myScheduleDir = new File(StoragePaths.externalStoragePath, ".ETabletAuthor/RHE/MySchedule/");
        GalleryUtils.createThumbDirectory(this);

        // allFoldersExist checks only the twelve MyTemplate and MySchedule folders, so a missing
        // Playlist, ScaledImage or ADClip folder on its own does not start the task. The task is
        // given all 21 paths, built by string concatenation, which relies on externalStoragePath
        // ending in a separator.
        if (!allFoldersExist()) {
            FolderCreateTask task = new FolderCreateTask(this, myTemplateDir, myScheduleDir);

            task.execute(StoragePaths.externalStoragePath + ".ETabletAuthor/ScaledImage/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/ADClip/Output/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/ADClip/CropImage/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/RMD/MyTemplate/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/RMD/MySchedule/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/RMD/Playlist/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/RHE/MyTemplate/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/RHE/MySchedule/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/RHE/Playlist/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN/MyTemplate/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN/MySchedule/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN/Playlist/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/RHE_STRETCH/MyTemplate/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/RHE_STRETCH/MySchedule/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/RHE_STRETCH/Playlist/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S5/MyTemplate/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S5/MySchedule/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S5/Playlist/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S6/MyTemplate/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S6/MySchedule/",
                         StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S6/Playlist/");
        }
    }

    private void startAssetTasks() {
        // Creates the five target folders first, so the copy tasks have somewhere to write.
        GalleryUtils.createDirectories(StoragePaths.externalStoragePath + ".ETabletAuthor/FreeTemplates/",
                StoragePaths.externalStoragePath + ".ETabletAuthor/BG/",
                StoragePaths.externalStoragePath + ".ETabletAuthor/ADClip/BG/",
                StoragePaths.externalStoragePath + ".ETabletAuthor/ADClip/Output/",
                StoragePaths.externalStoragePath + ".ETabletAuthor/ADClip/CropImage/");

        // After execute, a task is RUNNING and later FINISHED, never PENDING again, so once a copy
        // has started, later calls only recreate the folders.
        if (assetTask == null || assetTask.getStatus() == AsyncTask.Status.PENDING) {
            assetTask = new AssetCopyTask(this);
            // The first task copies ADClip and BG through execute, which uses AsyncTask's default
            // executor.
            assetTask.execute("ADClip", "BG");

            // The font copy runs on the thread pool, alongside the first task rather than after
            // it; assetTask ends up referring to this second task.
            assetTask = new AssetCopyTask(this);
            assetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "www/font");
        }
    }

    /**
     * Shows or hides the library overlay and resets the library state that goes with it. When
     * GalleryState reports a change, both showing and hiding first clear the cached items and
     * reset the index range to 1..1.
     */
    public void setOverlayVisible(boolean visible) {
        int mode;
        String reqTag;
        String sourceCode;

        GalleryState galleryState = GalleryState.getInstance();
        sourceCode = galleryState.options.screenFriendlyName;

        if (galleryState.current.changed) {
            galleryState.items.clear();
            galleryState.current.startIndex = 1;
            galleryState.current.endIndex = 1;
        }

        if (visible) {
            // While the overlay is shown, the back key goes through the web view path in
            // onKeyDown, which then clears this flag.
            galleryState.backPending = true;
            // Media type 3 shows the search bar with its header; any other type hides both, clears
            // the search text and keyboard, and reloads the fragment's current media type.
            if (GalleryState.getInstance().current.mediaType == 3) {
                if (libraryFragment != null && libraryFragment.openSearchBarView != null) {
                    libraryFragment.openSearchBarView.setVisibility(View.VISIBLE);
                    libraryFragment.headerBackground.setVisibility(View.VISIBLE);
                }
            } else if (libraryFragment != null && libraryFragment.openSearchBarView != null) {
                libraryFragment.openSearchBarView.setVisibility(View.VISIBLE);
                libraryFragment.headerBackground.setVisibility(View.GONE);
                libraryFragment.openSearchBarView.setVisibility(View.GONE);
                libraryFragment.searchText.setText("");
                libraryFragment.hideKeyboard();
                libraryFragment.showContents(libraryFragment.selectedMediaType);
            }

            // Picks the content type to show from the media type, the category tag, the player
            // type and the screen name. For example, type 1 with category "AD" shows 0; type 1
            // with "L" and a player type other than 1 shows 1; type 2 with "ad" shows 2, because
            // type 2 compares the tag case-insensitively while type 1 compares it exactly. This
            // block does not null-check libraryFragment, so it must exist whenever current.changed
            // is set.
            if (galleryState.current.changed) {
                mode = galleryState.current.mediaType;
                reqTag = galleryState.options.category;
                switch (mode) {

                    case 1:
                        if (reqTag != null && reqTag.equals("L")
                                && (AppSettings.getInstance().playerType != 1
                                    || !sourceCode.equalsIgnoreCase("9999"))) {
                            libraryFragment.showContents(1);
                        } else if (reqTag != null && reqTag.equals("AD")) {
                            libraryFragment.showContents(0);
                        } else {
                            libraryFragment.showContents(2);
                        }
                        break;

                    case 2:
                        if (reqTag != null && reqTag.equalsIgnoreCase("AD")) {
                            libraryFragment.showContents(2);
                        } else if (AppSettings.getInstance().playerType == 1) {
                            if (sourceCode.equalsIgnoreCase("9999")) {
                                libraryFragment.showContents(2);
                            } else {
                                libraryFragment.showContents(0);
                            }
                        } else {
                            libraryFragment.showContents(5);
                        }
                        break;

                    case 3:
                        libraryFragment.showContents(2);
                        break;

                    // Any media type other than 1, 2 or 3 shows 2 only for player type 1 with
                    // screen name "9999", and 5 otherwise.
                    default:
                        if (AppSettings.getInstance().playerType == 1
                                && galleryState.options.screenFriendlyName.equalsIgnoreCase("9999")) {
                            libraryFragment.showContents(2);
                        } else {
                            libraryFragment.showContents(5);
                        }
                        break;
                }
            }

        } else {
            // While hidden, the back key goes through the activity's loadUrl path in onKeyDown.
            galleryState.backPending = false;
            if (libraryFragment != null) {
                libraryFragment.openSearchBarView.setVisibility(View.GONE);
                libraryFragment.searchText.setText("");
                libraryFragment.hideKeyboard();
                libraryFragment.showContents(libraryFragment.selectedMediaType);
            }

            if (galleryState.current.changed && libraryFragment != null) {
                // After a change, the grid is rebound to the emptied list with adapter media type
                // 0 and the current media type as selection mode, so no stale items show the next
                // time it opens.
                libraryFragment.mediaItems.clear();

                MediaListAdapter adapter = libraryFragment.galleryAdapter;
                List<MediaItem> items = libraryFragment.mediaItems;
                int currentMode = GalleryState.getInstance().current.mediaType;
                adapter.mediaType = 0;
                adapter.mediaItems = items;
                adapter.selectionMode = currentMode;
                libraryFragment.gridView.setAdapter(libraryFragment.galleryAdapter);
                libraryFragment.galleryAdapter.notifyDataSetChanged();
            }
            visible = false;
        }

        // INVISIBLE rather than GONE keeps the overlay's size and position from createViews for
        // the next time it is shown.
        int visibility = (visible) ? View.VISIBLE : View.INVISIBLE;
        overlayLayout.setVisibility(visibility);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 4742 and 4743 trigger a media rescan of the album path followed by a
        // library refresh; 1001 is the return from the app settings screen.
        super.onActivityResult(requestCode, resultCode, data);
        GalleryState state = GalleryState.getInstance();
        switch (requestCode) {
            case 4742:
                if (RESULT_OK == resultCode) {
                    // After the album's own scanMedia, the file is also scanned through
                    // MediaScannerConnection so the library can refresh once the scan completes.
                    AlbumStorage.getInstance(this).scanMedia();
                    class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient, Runnable {
                        private MainActivity activity;

                        ScanClient(MainActivity activity) {
                            this.activity = activity;
                        }

                        @Override
                        public void onMediaScannerConnected() {
                            Log.d(TAG, "onMediaScannerConnected!!");
                        }

                        @Override
                        public void onScanCompleted(final String path, final Uri uri) {
                            Log.d(TAG, "onScanCompleted!!");
                            // The scanner's completion callback may arrive off the main thread, so
                            // the refresh is posted to the main looper before it touches the
                            // fragment's views.
                            new Handler(Looper.getMainLooper()).post(this);
                        }

                        public void run() {
                            activity.libraryFragment.showContents(activity.libraryFragment.selectedMediaType);
                        }
                    }
                    MediaScannerConnection.scanFile(this, new String[] {AlbumStorage.getInstance(this).path}, null, new ScanClient(this));
                }
                break;

            case 4743:
                if (RESULT_OK == resultCode) {
                    // Before scanning, the album path is switched to the current video path, so
                    // the scan and refresh cover that video.
                    AlbumStorage.getInstance(this).path = AlbumStorage.getInstance(this).currentVideoPath;
                    AlbumStorage.getInstance(this).scanMedia();
                    class RescanClient implements MediaScannerConnection.MediaScannerConnectionClient, Runnable {
                        private MainActivity activity;

                        RescanClient(MainActivity activity) {
                            this.activity = activity;
                        }

                        @Override
                        public void onMediaScannerConnected() {
                            Log.d(TAG, "onMediaScannerConnected!!");
                        }

                        @Override
                        public void onScanCompleted(final String path, final Uri uri) {
                            Log.d(TAG, "onScanCompleted!!");
                            new Handler(Looper.getMainLooper()).post(this);
                        }

                        public void run() {
                            activity.libraryFragment.showContents(activity.libraryFragment.selectedMediaType);
                        }
                    }
                    MediaScannerConnection.scanFile(this, new String[] {AlbumStorage.getInstance(this).path}, null, new RescanClient(this));
                }
                break;

            case 1001:
                // If access was granted on the settings screen, the app finishes and starts its
                // own launch intent with CLEAR_TOP, so createViews runs again with access in
                // place; otherwise nothing happens and the permission page stays up.
                if (AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                 {
                     Intent intent = getBaseContext().getPackageManager()
                             .getLaunchIntentForPackage(getBaseContext().getPackageName());
                     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     finish();
                     startActivity(intent);
                 }
                 break;

            default:
                Log.d(TAG, "Unhandled Request");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration and wake lock from createViews, then ends the process,
        // so static state such as GalleryState and AppSettings starts fresh on the next launch.
        unregisterReceiver(scanReceiver);
        if(wakeLock != null) {
            wakeLock.release();
        }
        eventBridge = null;
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Each time the activity becomes visible, either reports the missing permission to the page
     * and arranges a request, or finishes startup and reports status 1.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (AppUtils.isRuntimePermissionSupported() && !AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // Status 2 tells the page that storage access is missing; keepCallback leaves the
            // callback open for the 1 that follows once access is granted.
            if (eventBridge != null)
            {
                PluginResult event = new PluginResult(PluginResult.Status.OK, 2);
                event.setKeepCallback(true);
                eventBridge.sendPluginResult(event);
            }

            // Skipped while a request from createViews or an earlier onStart is still waiting for
            // its answer.
            if(!permissionRequested) {
                permissionRequested = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(splashScreen != null) {
                            splashScreen.setBackground(null);
                            splashScreen.removeAllViews();
                            splashScreen = null;
                        }

                        if (permissionPage != null) {
                            permissionPage.setVisibility(View.VISIBLE);
                        }

                        List<String> missingPermissions = new ArrayList<>();
                        if (!AppUtils.hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }

                        if (!missingPermissions.isEmpty()) {
                            permissionRequested = true;
                            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1001);
                        }

                    }
                }, 2000);
            }

        } else {
            // Marking the app initialized here means the first-run deletions in prepareFolders and
            // onStorageGranted happen only before the first start with access.
            loadStartUrl();
            AppUtils.setAppInitialized(prefs);
            AppSettings settings = AppSettings.getInstance();
            // A pending refresh reloads the library only if the fragment is visible and the
            // gallery is open; either way the flag is cleared.
            if (settings.refreshNeeded) {
                if (libraryFragment != null && libraryFragment.isVisible() && GalleryUtils.galleryOpen) {
                    libraryFragment.showContents(libraryFragment.selectedMediaType);
                }
                settings.refreshNeeded = false;
            }

            // Unlike createFolders, this builds the same 21 folders on the calling thread instead
            // of through FolderCreateTask.
            if (!allFoldersExist()) {
                GalleryUtils.createDirectories(StoragePaths.externalStoragePath + ".ETabletAuthor/ScaledImage/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/ADClip/Output/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/ADClip/CropImage/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/RMD/MyTemplate/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/RMD/MySchedule/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/RMD/Playlist/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/RHE/MyTemplate/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/RHE/MySchedule/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/RHE/Playlist/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN/MyTemplate/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN/MySchedule/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN/Playlist/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/RHE_STRETCH/MyTemplate/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/RHE_STRETCH/MySchedule/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/RHE_STRETCH/Playlist/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S5/MyTemplate/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S5/MySchedule/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S5/Playlist/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S6/MyTemplate/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S6/MySchedule/",
                        StoragePaths.externalStoragePath + ".ETabletAuthor/TIZEN_S6/Playlist/");
            }

            if (eventBridge != null) {
                PluginResult event = new PluginResult(PluginResult.Status.OK, 1);
                event.setKeepCallback(true);
                eventBridge.sendPluginResult(event);
            }
        }
    }

    /**
     * Loads the first page only when the web view has none yet, so repeated onStart calls do not
     * reload the page.
     */
    private void loadStartUrl() {
        // load your web page
        if (webView.getUrl() == null) {
            // A player type above 0 opens the quick-start page with the storage path as a query
            // parameter; otherwise Cordova's configured launchUrl is used.
            if (AppUtils.getPlayerType(prefs) > 0)
                webView.loadUrl("file:///android_asset/www/quickstart/QuickStart.html?path="
                        + StoragePaths.externalStoragePath);
            else
                webView.loadUrl(launchUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without storage permission onStart has sent 2, which stays the page's last event.
        if(eventBridge != null && AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PluginResult event = new PluginResult(PluginResult.Status.OK, 1);
            event.setKeepCallback(true);
            eventBridge.sendPluginResult(event);
        }
    }

    /**
     * Returns true only if all twelve listed folders exist under externalStoragePath, stopping at
     * the first one that is absent.
     */
    private static boolean allFoldersExist() {
        ArrayList<String> allFoldersPath = new ArrayList<String>();
        allFoldersPath.add(".ETabletAuthor/RMD/MyTemplate/");
        allFoldersPath.add(".ETabletAuthor/RMD/MySchedule/");
        allFoldersPath.add(".ETabletAuthor/RHE/MyTemplate/");
        allFoldersPath.add(".ETabletAuthor/RHE/MySchedule/");

        allFoldersPath.add(".ETabletAuthor/TIZEN/MyTemplate/");
        allFoldersPath.add(".ETabletAuthor/TIZEN/MySchedule/");
        allFoldersPath.add(".ETabletAuthor/RHE_STRETCH/MyTemplate/");
        allFoldersPath.add(".ETabletAuthor/RHE_STRETCH/MySchedule/");

        allFoldersPath.add(".ETabletAuthor/TIZEN_S5/MyTemplate/");
        allFoldersPath.add(".ETabletAuthor/TIZEN_S5/MySchedule/");
        allFoldersPath.add(".ETabletAuthor/TIZEN_S6/MyTemplate/");
        allFoldersPath.add(".ETabletAuthor/TIZEN_S6/MySchedule/");

        boolean flag = false;
        for (int i = 0; i < allFoldersPath.size(); i++) {
            File myFolder = new File(StoragePaths.externalStoragePath, allFoldersPath.get(i));
            if (myFolder.exists() == true) {
                flag = true;
            } else {
                flag = false;
                break;
            }
        }

        return flag;
    }

    /**
     * Makes a thumbnail for each JSON entry and returns the entries with image paths added. Each
     * entry needs actualPath, uniqueId and fileType. Entries are changed in place, so the input
     * array's objects get the same keys.
     */
    @SuppressWarnings("Unchecked")
    public JSONArray generateThumbnails(JSONArray fileArray) {

        GalleryState state = GalleryState.getInstance();
        // Clears the overlay's back routing, so the next back press takes the activity's loadUrl
        // path.
        state.backPending = false;

        JSONArray templateThumbArray = new JSONArray();
        int arrayLength = fileArray.length();
        for (int i = 0; i < arrayLength; i++) {
            // A cancel seen before any item discards the work so far: the method returns an empty
            // array and clears the flag for the next run.
            if (cancelRequested) {
                cancelRequested = false;
                templateThumbArray = new JSONArray();
                break;
            }

            try {
                JSONObject object = (JSONObject) fileArray.get(i);
                String actualPath = object.getString("actualPath");
                String originalUniqueId = object.getString("uniqueId");
                String fileType = object.getString("fileType");
                String fileExt = GalleryUtils.getFileExtension(actualPath);
                // The thumbnail is named after the unique id, so uniqueId "a1" is saved as a1.jpeg
                // in the thumbnail directory; the same id overwrites the earlier file.
                String thumbFileName = originalUniqueId + ".jpeg";
                File thumbFile = new File(GalleryUtils.thumbDirectory, thumbFileName);

                Bitmap thumbnail;
                // Video extensions use the platform's MINI_KIND video thumbnail, and everything
                // else uses GalleryUtils.makeThumbnail.
                if (GalleryUtils.isVideoFile(fileExt)) {
                    thumbnail = ThumbnailUtils.createVideoThumbnail(actualPath, MediaStore.Images.Thumbnails.MINI_KIND);
                } else {
                    thumbnail = GalleryUtils.makeThumbnail(actualPath, true);
                }

                if (thumbnail != null){
                    GalleryUtils.saveBitmap(thumbnail, thumbFile, fileExt);
                    object.put("imgPath", GalleryUtils.thumbDirectory + thumbFileName);
                    templateThumbArray.put(object);
                } else {
                    if (fileType.equalsIgnoreCase("video")) {
                        object.put("imgPath", GalleryUtils.getThumbPath(1));
                        object.put("thumbPath", GalleryUtils.getThumbPath(1));
                    }
                    else {
                        object.put("imgPath", GalleryUtils.getThumbPath(2));
                        object.put("thumbPath", GalleryUtils.getThumbPath(2));
                    }
                    templateThumbArray.put(object);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return templateThumbArray;
    }

    @Override
    public void refreshLibrary()
    {
        // Requires libraryFragment to be non-null; the refresh only closes the fragment's
        // dropdown.
        libraryFragment.closeDropdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        GalleryState state = GalleryState.getInstance();

        // The back key is always consumed and passed to the page as Cordova's backbutton document
        // event. With backPending set, it goes through the web view and clears the flag; otherwise
        // it goes through the activity's loadUrl.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (state.backPending) {
                webView.loadUrl("javascript:cordova.fireDocumentEvent('backbutton');");
                state.backPending = false;
            } else {
                this.loadUrl("javascript:cordova.fireDocumentEvent('backbutton');");
            }
            consumed = true;
        } else {
            // The super result is ignored, so every other key reports false, as not consumed.
            super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Starting from both flags false: a change to landscape ends the process at once. Portrait
        // sets isPortrait; a later landscape change then sets orientationChecked, survives, and
        // resets both flags, so the next landscape change ends the process again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            if (isPortrait) {
                orientationChecked = true;
            }
        }
        if ((!orientationChecked) && (!isPortrait)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (isPortrait && orientationChecked) {
            orientationChecked = false;
            isPortrait = false;
        }
    }

    @Override
    public void onPause() {
        // Sends status 2 before the pause completes; onResume and onStart send 1 when access is
        // held.
        if(eventBridge != null) {
            PluginResult event = new PluginResult(PluginResult.Status.OK, 2);
            event.setKeepCallback(true);
            eventBridge.sendPluginResult(event);
        }
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                // Cleared first, so a later onStart can schedule a new request if this one was
                // denied.
                permissionRequested = false;

                boolean allGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }

                // The length check covers an empty result, which arrives when the dialog is
                // cancelled; that case is handled as a denial.
                if(allGranted && grantResults.length > 0) {
                    loadStartUrl();
                    onStorageGranted();
                    // The dialog does not stop the activity, so onStart does not mark the first run
                    // done; without this the next launch would delete .ETabletAuthor again.
                    AppUtils.setAppInitialized(prefs);
                } else {
                    // On denial the splash is cleared and the permission page with its exit and
                    // settings buttons stays visible.
                    if(splashScreen != null) {
                        splashScreen.setBackground(null);
                        splashScreen.removeAllViews();
                        splashScreen = null;
                    }
                    if(permissionPage != null) {
                        permissionPage.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Prepares storage once access is held: on a first run, deletes the whole .ETabletAuthor tree
     * before rebuilding folders, so leftovers from a previous install are removed.
     */
    private void onStorageGranted() {
        if (!AppUtils.isAppInitialized(prefs)) {
            File appFolder = new File(StoragePaths.externalStoragePath, ".ETabletAuthor/");
            GalleryUtils.deleteDirectory(appFolder);
        }

        // The current app version is stored on every call, including calls after the first run.
        float appVersion = AppUtils.getAppVersion(MainActivity.this);
        AppUtils.setAppUpgradeVersion(prefs, appVersion);

        createFolders();

        // Hidden last, after the folder work has been started, so the permission page goes away
        // only once setup is under way.
        if (permissionPage != null) {
            permissionPage.setVisibility(View.GONE);
        }
    }
}
