/*
 * Downloads an archive described by a spec string of the form "url>>>>id" on a background thread.
 * It saves the archive in a folder named after the id under the external storage path, and sends
 * progress percentages and status codes to a Cordova callback that stays open for several results.
 * doInBackground calls downloadFromSpec, which parses the spec and hands off to downloadToFile.
 * onProgressUpdate forwards each change in the percentage, and onPostExecute sends the final code;
 * on "8019" it also starts an InstallRunnable thread, which reads targetFile and savePath. A
 * watchdog posted on a Handler and rearmed after every chunk cancels the task and closes the
 * shared streams when no data arrives for 10 seconds. The cancelled flag in the shared AppSettings
 * both ends the read loop and silences reportResult.
 */
package app.util;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DesignElementsDownloadTask extends AsyncTask<String,Integer,String> {

  /**
   * Package-visible so InstallRunnable can log under the same tag.
   */
  static final String logTag = DesignElementsDownloadTask.class.getSimpleName();

  /**
   * Set to true only after a 200 response and reset when the read loop ends, so the watchdog does
   * nothing outside the transfer.
   */
  private boolean downloading = false;
  /**
   * The no-argument Handler binds to the Looper of the thread that constructs the task, so the
   * watchdog runs there and not on the download thread.
   */
  private Handler handler = new Handler();
  /**
   * Always this task; lets the watchdog and the error paths cancel the AsyncTask, which then
   * delivers onCancelled instead of onPostExecute.
   */
  private DesignElementsDownloadTask currentTask;
  // Cancels the download and closes the streams when no data arrived within the timeout
  private Runnable timeoutRunnable = () -> {
      if(downloading && currentTask != null) {
        currentTask.cancel(true);
        IoUtils.closeQuietly(this.inputStream);
        IoUtils.closeQuietly(this.outputStream);
      }
  };

  @Override
  protected String doInBackground(String... params) {
    return downloadFromSpec();
  }

  @Override
  protected void onPostExecute(String resultString) {
    reportResult(resultString);
    // "8019" is returned only when the read loop ends without the cancelled flag, so the install
    // thread can expect a complete targetFile.
    if(resultString.equalsIgnoreCase("8019")) { //Design Elements downloaded. Extracting and Installing Started.
      Thread thread = new Thread(new InstallRunnable(this));
      thread.start();
    }
  }

  /**
   * Last percentage sent. Because it starts at 0, an initial 0% update is not reported.
   */
  private int progress;

  @Override
  protected void onProgressUpdate(Integer... values) {
    Log.d(logTag, "@doInBackground()");
    // With 2048-byte chunks, many consecutive chunks give the same whole percentage; only a change
    // produces a callback message.
    if(progress != values[0]){
      progress = values[0];
      reportResult(String.valueOf(progress));
    }
  }

  public DesignElementsDownloadTask(CallbackContext callbackContext, String downloadSpec) {
    Log.d(logTag, "@DesignElementsDownloadTask()");
    this.callbackContext = callbackContext;
    this.downloadSpec = downloadSpec;
    this.config = AppSettings.getInstance();
    this.currentTask = this;
    this.downloading = false;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  private String downloadFromSpec() {
    Log.d(logTag, "@doInBackground()");
    String id = null;
    String url = null;
    // Also returned when downloadSpec is null.
    String result = "8020"; // also the answer to a spec without ">>>>"
    try {
      if(downloadSpec != null && downloadSpec.contains(">>>>")) {
        // Example: "x>>>>42" gives url "x" and id "42". A spec such as "x>>>>" yields a single
        // element, so query[1] throws, and the catch below turns that into "8020".
        String[] query = downloadSpec.split(">>>>");
        url = query[0];
        id = query[1];
        result = downloadToFile(url, id);
      }
    } catch (Exception e) {
      result = "8020";
      e.printStackTrace();
    }
    return result;
  }

  @Override
  protected void onCancelled() {
    Log.d(logTag, "Async Task exiting onCancelled() @thread-name = " + Thread.currentThread().getName());
    super.onCancelled();
    // Reached after cancel(true) from the watchdog, a non-200 response or an IOException in the
    // loop. It takes the place of onPostExecute, so this is the failure report in those cases.
    reportResult("8020");
  }

  private String downloadToFile(String url, String id) throws IOException {
    Log.d(logTag, "@startDownload()");
    String result = null;
    int responseCode = -1;
    long currentBinarySpace;
    long tabFreeSpace;
    // download the file
    URL u = new URL(url);
    String fileName = u.getFile();
    // URL.getFile keeps any query string, so "/pkg/d.zip?v=2" gives the file name "d.zip?v=2".
    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
    Log.d(logTag, "Trying to open connection to download..: " + u.getPath());
    HttpURLConnection con = (HttpURLConnection) u.openConnection();
    int lConnectionTimeout = 5000;
    int lSocketTimeout = 10000;
    con.setConnectTimeout(lConnectionTimeout);
    con.setReadTimeout(lSocketTimeout);
    responseCode = con.getResponseCode();
    URLConnection activeConnection;
    // Only a 301, 302 or 303 is followed, and only once. Any other code falls through to the 200
    // check and ends in "8020".
    if(responseCode != 302 && responseCode != 301 && responseCode != 303) {
      activeConnection = con;
    } else {
      // follow a single redirect
      String location = con.getHeaderField("Location");
      u = new URL(location);
      HttpURLConnection redirected = (HttpURLConnection) u.openConnection();
      redirected.setConnectTimeout(lConnectionTimeout);
      redirected.setReadTimeout(lSocketTimeout);
      responseCode = redirected.getResponseCode();
      activeConnection = redirected;
    }
    if(responseCode == 200) {
      activeConnection.connect();
      downloading = true;
      int read, lLenghtOfFile = activeConnection.getContentLength(); // this will be useful so that you can show a tipical 0-100% progress bar
      currentBinarySpace = lLenghtOfFile;
      tabFreeSpace = AppUtils.getAvailableStorageBytes();
      // The shift doubles the length, so a 50 MB archive needs more than 100 MB of free storage,
      // or the result is "8024".
      if(tabFreeSpace <= currentBinarySpace << 1) {
        result = "8024";
        Log.e(logTag, "MEMORY_LOW_IN_MOBILE_CLIENT");
      } else {
        //InputStream
        inputStream = new BufferedInputStream(activeConnection.getInputStream(), 10 * 1024);
        targetFile = new File(AppUtils.getExternalStoragePath(), id + "/" + fileName);
        savePath = targetFile.getAbsolutePath();
        // Strips the file name to leave the directory with its trailing separator, e.g.
        // ".../42/d.zip" becomes ".../42/". InstallRunnable extracts into this directory.
        savePath = savePath.replace(targetFile.getName(), "");
        if(targetFile.exists()) {
          // Making sure old conflicting files freed up
          targetFile.delete();
        }
        //Folder creation
        AppUtils.createDirectories(savePath);
        // Output stream
        outputStream = new FileOutputStream(targetFile);

        // now create a binary data block we want to use later for reading bytes
        // from the input stream and writing them to the output stream
        byte data[] = new byte[2048];
        long total = 0;
        // Armed before the first read so that a server that never sends a byte is also caught.
        handler.postDelayed(timeoutRunnable, 10000);
        try {
          // The loop ends either at end of stream or when the shared cancelled flag is set. The
          // flag is checked only between chunks.
          while ((read = inputStream.read(data)) != -1 && !config.cancelled) {
            total = total + read;
            // Computed in long before the cast. For example, 512000 bytes of 1024000 gives
            // 51200000 / 1024000 = 50.
            final int progressValue = (int) ((100 * total) / lLenghtOfFile);
            publishProgress(progressValue);
            outputStream.write(data, 0, read);
            // resetting the timer each time data is been written to buffer.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 10000);
          }
          downloading = false;
          // On cancellation the partial file is deleted, so InstallRunnable never sees it.
          if(!config.cancelled){
            result = "8019";
          }else{
            result = "8020";
            if(targetFile.exists()) {
              boolean deleteResult = targetFile.delete();
              Log.d(logTag, String.valueOf(deleteResult));
            }
          }
        } catch (IOException e) {
          // Also catches the read failure that follows when the watchdog closes the streams.
          // cancel(true) routes the report through onCancelled.
          handler.removeCallbacks(timeoutRunnable);
          if(currentTask != null) {
            currentTask.cancel(true);
          }
          result = "8020";
          e.printStackTrace();
        } finally {
          // Runs on every path through the loop, including failures, so the file handle and the
          // connection stream are released.
          try {
            if(outputStream != null) {
              outputStream.flush();
              IoUtils.closeQuietly(outputStream);
            }
            if(inputStream != null) {
              IoUtils.closeQuietly(inputStream);
            }
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Stops a watchdog still queued after a normal finish from cancelling an already completed
        // task.
        handler.removeCallbacks(timeoutRunnable);
      }
    } else {
      if(currentTask != null) {
        currentTask.cancel(true);
      }
      result = "8020";
    }
    return result;
  }

  final void reportResult(final String result) {
    // While cancelled is set, nothing is sent, including onCancelled's "8020" and the install
    // result.
    if(callbackContext != null && !config.cancelled) {
      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
      // Keeping the callback lets the same JavaScript callback receive progress, the download code
      // and the later install code.
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);
    }
  }

  private InputStream inputStream;
  private OutputStream outputStream;
  /**
   * targetFile and savePath are package-visible and are read by InstallRunnable on its own thread
   * after onPostExecute.
   */
  File targetFile;
  String savePath;
  private CallbackContext callbackContext;
  private String downloadSpec;
  private AppSettings config;
}
