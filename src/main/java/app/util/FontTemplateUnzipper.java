package app.util;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

import java.io.File;
import java.io.FileInputStream;

/**
 * Unzips the template and font archives: every ZIP in ".ETabletAuthor/FreeTemplates/" and in the
 * font download folder is extracted where it lies and then removed. Starts on construction; the
 * outcome ("true" when every archive was extracted, else "false") goes to the callback and stays in
 * GalleryState.templateResult for the template-unzip wait.
 */
public final class FontTemplateUnzipper implements Runnable {
    private final CallbackContext callbackContext;

    public FontTemplateUnzipper(Activity activity, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        new Thread(this).start();
    }

    @Override
    public void run() {
        boolean result = unzipAll(StoragePaths.externalStoragePath + ".ETabletAuthor/FreeTemplates/");
        result &= unzipAll(StoragePaths.fontsDownloadPath);
        GalleryState.getInstance().templateResult = String.valueOf(result);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, String.valueOf(result)));
    }

    private static boolean unzipAll(String folder) {
        boolean result = true;
        File[] files = new File(folder).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().toLowerCase().endsWith(".zip")) {
                try {
                    new ZipDecompressor("", folder, new FileInputStream(files[i])).extract();
                    files[i].delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }
}
