/*
 * Downloads a firmware image from the URL stored in the shared AppSettings. It saves the image in
 * a folder and file name chosen from playerType, protocolType and version, and reports to a
 * Cordova callback kept open for several results. doInBackground calls downloadFirmware, which
 * wraps downloadFile. downloadFile streams in 2048-byte chunks, publishing percentages, and on a
 * complete download stores the file path in SharedPreferences. onProgressUpdate halves the
 * percentage to a 0–50 range and sends it together with formatted downloaded and total sizes. A
 * Handler watchdog, rearmed after each chunk, cancels the task and sends "8012" itself if data
 * stops for 10 seconds.
 */
package app.util;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FirmwareDownloadTask extends AsyncTask<String, Integer, String> {
  private final static String logTag = FirmwareDownloadTask.class.getSimpleName();

  private CallbackContext callbackContext;
  private SharedPreferences preferences;
  private AppSettings config;
  private FirmwareDownloadTask currentTask;
  /**
   * True from connect until the read loop ends; the watchdog acts only while it is set.
   */
  private boolean downloading;

  private Handler handler = new Handler();
  // Cancels the download and reports a failure when no data arrived within the timeout
  private Runnable timeoutRunnable = () -> {
    // This watchdog does not close the streams. cancel(true) interrupts the background thread, and
    // the read loop also checks isCancelled.
    if(downloading) {
      if(currentTask != null) {
        currentTask.cancel(true);
      }
      if(callbackContext != null) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, "8012");
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
      }
    }
  };

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(String... params) {
    return downloadFirmware();
  }

  private String downloadFirmware() {
    String retval;
    try {
      // firmwareUrl is filled in by FirmwareInfoTask from the server reply; any exception becomes
      // "8012".
      retval = downloadFile(config.firmwareUrl);
    }
    catch (Exception e) {
      retval = "8012";
      e.printStackTrace();
    }
    return retval;
  }

  @Override
  protected void onPostExecute(String text) {
    // Not called after cancel(true), so a timeout is reported only by the watchdog's own "8012".
    reportResult(text);
  }

  private int progress;

  @Override
  protected void onProgressUpdate(Integer... values) {
    if(progress != values[0]){
      Log.d(logTag, "Progress Value: " + progress);
      progress = values[0];
      // Halving keeps this download in the 0–50 range. For example, 37% becomes 18 and is sent as
      // "18>>>>" followed by downloadedText, "/" and totalSizeText.
      int tempProgess = progress / 2;
      if(tempProgess <= 50) { //Mobile FW downloading progress will be 0 ~ 50
        reportResult(tempProgess + ">>>>" + downloadedText + "/" + totalSizeText);
      }
    }
  }

  public FirmwareDownloadTask(SharedPreferences preferences, CallbackContext callbackContext) {
    this.preferences = preferences;
    this.callbackContext = callbackContext;
    this.config = AppSettings.getInstance();
    this.currentTask = this;
    this.downloading = false;
  }

  private String downloadFile(String downloadUrl) {
    String resultMessage = "8012";
    long fileSize = 0;
    long tabFreeSpace;
    OutputStream output = null;
    InputStream input = null;
    File outputFile;
    try {
      URL url = new URL(downloadUrl);
      URLConnection conn = url.openConnection();
      int lConnectionTimeout = 5000;
      int lSocketTimeout =      10000;
      conn.setConnectTimeout(lConnectionTimeout);
      conn.setReadTimeout(lSocketTimeout);
      conn.connect();
      downloading = true;
      // Armed right after connect, before the size check, so a stall before the first chunk is
      // also caught.
      handler.postDelayed(timeoutRunnable, 10000);

      int read;
      byte[] buffer;
      fileSize = conn.getContentLength();
      tabFreeSpace = AppUtils.getAvailableStorageBytes();
      Log.d(logTag, "TabAvailableSpace: " + tabFreeSpace + ", currentBinarySpace: " + fileSize);

      // Here the free space only has to exceed the content length, unlike the doubled check in
      // DesignElementsDownloadTask.
      if(tabFreeSpace <= fileSize) {
        Log.e(logTag, "Tablet Device have not enough space");
        resultMessage = "8024";
      } else {
        // download the file
        input =  new BufferedInputStream(conn.getInputStream(), 10 * 1024);

        // Player types 1 to 3 get an "_upgrade.msd" name and 4 to 6 get "_swuimage.bem", each in
        // its own folder. Any other value throws an IOException that ends as "8012".
        switch(config.playerType){
          case 1:
            outputFile = new File(AppUtils.getExternalStoragePath(), ".ETabletAuthor/RMD/Firmware//" + config.protocolType + "_" + config.version + "_upgrade.msd");
            break;
          case 2:
            outputFile = new File(AppUtils.getExternalStoragePath(), ".ETabletAuthor/RHE/Firmware//" + config.protocolType + "_" + config.version + "_upgrade.msd");
            break;
          case 3:
            outputFile = new File(AppUtils.getExternalStoragePath(), ".ETabletAuthor/RHE_STRETCH/Firmware//" + config.protocolType + "_" + config.version + "_upgrade.msd");
            break;
          case 4:
            outputFile = new File(AppUtils.getExternalStoragePath(), ".ETabletAuthor/TIZEN/Firmware//" + config.protocolType + "_" + config.version + "_swuimage.bem");
            break;
          case 5:
            outputFile = new File(AppUtils.getExternalStoragePath(), ".ETabletAuthor/TIZEN_S5/Firmware//" + config.protocolType + "_" + config.version + "_swuimage.bem");
            break;
          case 6:
            outputFile = new File(AppUtils.getExternalStoragePath(), ".ETabletAuthor/TIZEN_S6/Firmware//" + config.protocolType + "_" + config.version + "_swuimage.bem");
            break;
          default:
               throw new IOException("Not a valid player type: " + config.playerType);
        }

         String savePath = outputFile.getAbsolutePath();
         // Removes the file name to leave its directory for createDirectories.
         savePath = savePath.replace(outputFile.getName(), "");
         // Directories are created only when the file is absent. An existing file is overwritten
         // by the FileOutputStream.
         if(!outputFile.exists()) {
          AppUtils.createDirectories(savePath);
         }
        // Output stream
        output = new FileOutputStream(outputFile);

        // now create a binary data block we want to use later for reading bytes
        // from the input stream and writing them to the output stream

        buffer = new byte[2048];
        long downloadProgress = 0;
        totalSizeText = AppUtils.formatFileSize(fileSize);
         // Stops at end of stream, on the shared cancelled flag, or after the watchdog's
         // cancel(true).
         while ((read = input.read(buffer)) != -1 && !config.cancelled && !isCancelled()) {
          downloadProgress = downloadProgress + read;
          // 100L forces long arithmetic. For example, 4 MB of 8 MB gives 50, which
          // onProgressUpdate shows as 25.
          int progressValue = (int) (100L * downloadProgress / fileSize);
          publishProgress(progressValue);
          output.write(buffer, 0, read);
          downloadedText = AppUtils.formatFileSize(downloadProgress);
          Log.d(logTag, "Downloaded: " + downloadProgress  + " BytesmProgressLength: " + downloadedText);
          Log.d(logTag, "File: " + outputFile.getAbsolutePath());
          // resetting the timer each time data is been written to buffer.
          handler.removeCallbacks(timeoutRunnable);
          handler.postDelayed(timeoutRunnable, 10000);
        }
        downloading = false;
        // Cancellation is checked first so that the partial file is deleted and no path is saved.
        if(config.cancelled || isCancelled()){
          resultMessage = "8012";
          if(outputFile.exists()) {
            boolean deleteResult = outputFile.delete();
            Log.d(logTag, String.valueOf(deleteResult));
          }
        }else if(downloadProgress == fileSize) {
          Log.d(logTag, "@@@@@ Download Success @@@@@@");
          resultMessage = "8011";
          // The saved path lets FirmwareInfoTask later see that this version is already on the
          // device.
          AppUtils.setFirmwarePath(preferences, outputFile.getAbsolutePath());
        }
        else {
          resultMessage = "8012";
        }
        output.flush();
      }
    }
    catch (IOException e) {
      e.printStackTrace();
      resultMessage = "8012";
    }
    finally {
      // Runs on every outcome, including low space and an invalid player type, so the watchdog
      // cannot fire after the method returns.
      handler.removeCallbacks(timeoutRunnable);
      IoUtils.closeQuietly(output);
      IoUtils.closeQuietly(input);
    }
    return resultMessage;
  }

  private void reportResult(final String result) {
    if(callbackContext != null){
      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);
    }
  }

  /**
   * Empty until downloadFile sets them; both appear in each progress message.
   */
  private String totalSizeText = "";
  private String downloadedText = "";
}
