/*
 * Asks a firmware service whether a newer firmware exists. It POSTs the product id, current
 * version and protocol type as form fields and parses the '&'-separated reply by position. When
 * the reply carries no error, it stores the firmware URL, size, version, product id and protocol
 * type in the shared AppSettings for FirmwareDownloadTask and reports the server's version. It
 * then reports one status code: "8014" for an error message or the same version, "8017" when the
 * stored firmware file already matches, "8016" for a new update, and "8012" for an empty reply or
 * any exception.
 */
package app.util;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class FirmwareInfoTask extends AsyncTask<String, String, String> {
  private final static String logTag = FirmwareInfoTask.class.getSimpleName();

  private CallbackContext callbackContext;
  private SharedPreferences preferences;
  private AppSettings config;

  private String currentVersion;
  private String productId;
  private String protocolType;

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(String... params) {
    return checkFirmwareUpdate();
  }

  private String checkFirmwareUpdate() {
    String retval;
    try {
      String response = postSlmRequest();
      Log.e(logTag, "mServerResponse : " + response);
      // An empty reply is treated as a failure, "8012".
      if(response.length() > 0) {
        String[] responseStrings  = response.split("&");
        // Fields are taken by index: 4 is ERRMSG, 5 is the version, 6 is the URL and 8 is the
        // size. Each value is the second '='-separated part, e.g. "VERSION=2.1" gives "2.1". A
        // reply with fewer fields throws and becomes "8012".
        String errmsg             = responseStrings[4].replace("ERRMSG=", "");
        // Any error text longer than one character gives "8014" without touching the settings.
        if(errmsg != null && errmsg.length() > 1) {
          retval = "8014";
        } else {
          String version      = responseStrings[5].split("=")[1].trim();
          String fwUrl        = responseStrings[6].split("=")[1];
          String size         = responseStrings[8].split("=")[1];
          // Sent before the final code, so the callback receives the version first and the status
          // code afterwards.
          reportResult(version);
          long fileSize       = Long.parseLong(size);
          config.firmwareUrl  = fwUrl;
          config.fileSize     = fileSize;
          config.version      = version;
          config.productId    = productId;
          config.protocolType = protocolType;
          // The comparison ignores case; an equal version means there is nothing to download.
          if(version.equalsIgnoreCase(currentVersion)) {
            retval = "8014";
            Log.e(logTag, "NO_NEW_FIRMWARE_UPDATE_AVAILABLE");
          } else {
            String fileLocation = AppUtils.getFirmwarePath(preferences).trim();
            File fileLocationPath = new File(fileLocation);
            // The file counts as downloaded when it exists, is at least fileSize bytes long and
            // its path contains the version. FirmwareDownloadTask puts the version into the file
            // name, so its saved files meet the last test.
            if(fileLocationPath.exists() && (fileSize <= fileLocationPath.length() && fileLocation.contains(version))) {
              retval = "8017";
              Log.e(logTag, "FIRMWARE_ALREADY_DOWNLOADED");
            } else {
              retval = "8016";
              Log.e(logTag, "NEW_FIRMWARE_UPDATE_FOUND");
            }
          }
        }
      } else {
        retval = "8012";
        Log.e(logTag, "FIRMWARE_DOWNLOAD_FAIL");
      }
    } catch (Exception e) {
      retval = "8012";
      e.printStackTrace();
      Log.e(logTag, "FIRMWARE_DOWNLOAD_FAIL");
    }
    return retval;
  }

  @Override
  protected void onPostExecute(String text) {
    reportResult(text);
  }

  @Override
  protected void onProgressUpdate(String... values) {
    reportResult(values[0]);
  }

  public FirmwareInfoTask(SharedPreferences preferences, CallbackContext callbackContext, String currentVersion, String productId, String protocolType) {
    Log.d(logTag, "@GetFimrwareInfoTask");
    this.preferences = preferences;
    this.callbackContext = callbackContext;
    this.currentVersion = currentVersion;
    this.productId = productId;
    this.protocolType = protocolType;
    this.config = AppSettings.getInstance();
  }

  private synchronized String postSlmRequest() throws IOException {
    URL url = null;

    // The system property "firmware.service.url" points the check at another host, e.g. this machine.
    String serviceUrl = System.getProperty("firmware.service.url");
    // The "firmware.service.url" system property takes priority. Otherwise the presence of
    // config_ims.txt under external storage selects the test host, and the production host is used
    // last.
    if(serviceUrl != null) {
      url = new URL(serviceUrl);
    }
    else if(new File(AppUtils.getExternalStoragePath(), ".ETabletAuthor/config_ims.txt").exists()){
      url = new URL("http://test.firmware-service.example:99/lms/ag/SVCGW");
      Log.e(logTag,"Applying test URL: http://test.firmware-service.example:99/lms/ag/SVCGW");
    }
    else{
      url = new URL("http://v3.firmware-service.example/lms/ag/SVCGW");
    }

    HttpURLConnection con = (HttpURLConnection) url.openConnection();

    int lConnectionTimeout = 5000;
    int lSocketTimeout = 10000;
    con.setConnectTimeout(lConnectionTimeout);
    con.setReadTimeout(lSocketTimeout);

    con.setRequestMethod("POST");
    //add reuqest header
    String USER_AGENT = "SLM C SDK";
    con.setRequestProperty("User-Agent", USER_AGENT);
    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

    // Field values are concatenated as given, and LICKEY is a fixed value.
    String urlParameters = "RQTCMD=CKUP&RQTVSN=1.0&LICKEY=000000-000000-000000-0000&PRODID=" + this.productId + "&VERSION=" + this.currentVersion + "&PROTYP=" + this.protocolType;
    Log.e(logTag, "Final SLM Url: " + urlParameters);

    // Output must be enabled before getOutputStream for the form body to be sent with the POST.
    con.setDoOutput(true);
    DataOutputStream wr = new DataOutputStream(con.getOutputStream());

    try {
      wr.writeBytes(urlParameters);
      wr.flush();
      wr.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      wr.close();
    }

    // Reading the response code completes the request. The code is only printed, and the body is
    // read whatever its value.
    int responseCode = con.getResponseCode();
    System.out.println("\nSending 'POST' request to URL : " + "http://v3.firmware-service.example/lms/ag/SVCGW");
    System.out.println("Post parameters : " + urlParameters);
    System.out.println("Response Code : " + responseCode);

    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), Charset.forName("UTF-8")));
    String responseLine;
    StringBuffer response = new StringBuffer();

    try {
      while ((responseLine = in.readLine()) != null) {
        // readLine drops line breaks, so a multi-line reply is joined into one string before it is
        // split on '&'.
        response.append(responseLine);
      }
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      in.close();
    }
    return response.toString();
  }

  private void reportResult(final String result) {
    // Reports are dropped while the shared cancelled flag is set, including the version and the
    // final code.
    if(callbackContext != null && !config.cancelled) {
      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);
    }
  }
}
