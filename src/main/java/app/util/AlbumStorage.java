/*
 * Keeps one shared instance, bound to the first activity passed in, that finds or creates the
 * app's album folder on external storage and asks the media scanner to index a file. getAlbumDir
 * returns the folder, or null when it cannot be made. scanMedia broadcasts a scan for whatever the
 * path field holds, so path must be set before it is called.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.samsung.etablet.contentcreator.MainActivity;
import com.samsung.etablet.contentcreator.R;

import java.io.File;

public class AlbumStorage {
    private static AlbumStorage instance = null;
    public String path;
    public String currentVideoPath;
    public static String TAG = AlbumStorage.class.getSimpleName();
    public MainActivity activity;

    private AlbumStorage(MainActivity activity)
    {
        this.activity = activity;
    }


    public static synchronized AlbumStorage getInstance(MainActivity activity)
    {
        // The activity is captured only on the first call; later calls return the same instance
        // and ignore their argument.
        if (instance == null)
            instance = new AlbumStorage(activity);
        return instance;

    }

    public final void scanMedia() {
        Intent scan=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file=new File(path);
        Uri uri=Uri.fromFile(file);
        scan.setData(uri);
        activity.sendBroadcast(scan);

    }


    public final File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = new File(StoragePaths.externalStoragePath+"ExpressCC_Album");

            // mkdirs also returns false when the folder already exists, so exists() decides
            // whether this is a real failure.
            if (! storageDir.mkdirs())
                if (! storageDir.exists()) {
                    Log.d("ExpressCC_Album", "failed to create directory");
                    return null;
                }

        } else {
            // When storage is not mounted, storageDir stays null and is returned as null.
            Log.v(activity.getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

}
