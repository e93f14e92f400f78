package app.util;

import android.os.AsyncTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

import java.io.File;
import java.io.FileInputStream;

/**
 * Extracts the resource archive StoragePaths.resourceDir + fileName into StoragePaths.resourceDir
 * and answers the callback with true, or false when the archive is missing or broken.
 */
public class ResourceExtractTask extends AsyncTask<Void, Void, Boolean> {
    private final CallbackContext callbackContext;
    private final String fileName;

    public ResourceExtractTask(CallbackContext callbackContext, String fileName) {
        this.callbackContext = callbackContext;
        this.fileName = fileName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            new ZipDecompressor("", StoragePaths.resourceDir,
                    new FileInputStream(new File(StoragePaths.resourceDir, fileName))).extract();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
    }
}
