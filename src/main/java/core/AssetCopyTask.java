package core;

import android.os.AsyncTask;

import java.io.File;

import app.util.AppUtils;
import app.util.StoragePaths;

import com.samsung.etablet.contentcreator.MainActivity;

/** Copies the asset folders it is given under .ETabletAuthor/ and records the copy. */
public class AssetCopyTask extends AsyncTask<String, Void, Void> {

    private final MainActivity activity;

    public AssetCopyTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... folders) {
        for (String folder : folders) {
            if (isCancelled()) {
                return null;
            }
            // copyAssets makes one directory level at a time, so the folder's parents come first.
            new File(StoragePaths.externalStoragePath + ".ETabletAuthor/" + folder).getParentFile().mkdirs();
            AppUtils.copyAssets(activity, folder);
        }
        AppUtils.setAssetsCopied(activity.prefs);
        return null;
    }
}
