package core;

import android.os.AsyncTask;

import java.io.File;

import app.util.GalleryUtils;

import com.samsung.etablet.contentcreator.MainActivity;

/**
 * Creates the folders it is given, then, once the template and schedule folders stand, lets the
 * activity prepare the asset folders.
 */
public class FolderCreateTask extends AsyncTask<String, Void, Boolean> {

    private final MainActivity activity;
    private final File templateDir;
    private final File scheduleDir;

    public FolderCreateTask(MainActivity activity, File templateDir, File scheduleDir) {
        this.activity = activity;
        this.templateDir = templateDir;
        this.scheduleDir = scheduleDir;
    }

    @Override
    protected Boolean doInBackground(String... folders) {
        GalleryUtils.createDirectories(folders);
        return templateDir.isDirectory() && scheduleDir.isDirectory();
    }

    @Override
    protected void onPostExecute(Boolean created) {
        if (created) {
            activity.prepareFolders();
        }
    }
}
