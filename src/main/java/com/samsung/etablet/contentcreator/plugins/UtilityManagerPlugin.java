/*
 * Maps numeric action codes from JavaScript to device utilities: Wi-Fi settings and state, the
 * soft keyboard, resource files, asset unzipping, firmware and design-element downloads, and a TLS
 * probe. execute parses the action with Integer.parseInt and receives raw argument text, and most
 * cases strip double quotes from it to get a single string value. Download tasks are built on the
 * UI thread and share AppSettings.cancelled, which 7016, 7017 and 7018 clear and 7019 sets.
 * WaitForTemplateUnzip polls through the plugin's Handler until the assets are ready, and
 * WifiStateReceiver pushes a kept result for each Wi-Fi on or off change.
 */
package com.samsung.etablet.contentcreator.plugins;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.samsung.etablet.contentcreator.MainActivity;

import java.io.File;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.DesignElementsDownloadTask;
import app.util.FirmwareDownloadTask;
import app.util.FirmwareInfoTask;
import app.util.FontTemplateUnzipper;
import app.util.GalleryState;
import app.util.ResourceExtractTask;
import app.util.StoragePaths;
import app.util.TlsHandshakeProbe;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *Utility Manager plugin which exposes basic Android APIs like Wi-Fi settings, keyboard, etc. to Cordova based code
 */
public class UtilityManagerPlugin extends CordovaPlugin
{	
    /**
     * Bound to the Looper of the thread that creates the plugin; the template-unzip polling runs
     * on it.
     */
    private Handler handler = new Handler();
    /**
     * The current Wi-Fi receiver, held so that a new registration can unregister the previous one.
     */
    private BroadcastReceiver wifiReceiver;
	
	/**
	 * Overrides the raw-string overload, so jsonArgs is unparsed JSON text. A non-numeric action
	 * throws NumberFormatException, and an unknown code returns true without sending a result.
	 */
	@Override
	public final boolean execute(String action, String jsonArgs, CallbackContext callbackContext) throws JSONException
	{
		switch(Integer.parseInt(action))
		{
			/*Show Wi-Fi settings*/
			case 7012:
				Activity ctx = cordova.getActivity();
		        
		        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		        ctx.startActivity(intent);
				break;
				
			/*Register the Wi-Fi state receiver and report the current state*/
			case 7014:
				ctx = cordova.getActivity();
				// Only the latest callback gets the updates.
				if(wifiReceiver != null)
				{
					ctx.unregisterReceiver(wifiReceiver);
				}
				wifiReceiver = new WifiStateReceiver(callbackContext);
				ctx.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
				
				// The current state is sent at once, using the same 1 for on and 0 for off that
				// the receiver sends later.
				if(AppUtils.isWifiEnabled(cordova.getActivity()))
				{
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 1);
					pluginResult.setKeepCallback(true);
					callbackContext.sendPluginResult(pluginResult);
				}
				else
				{
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 0);
					pluginResult.setKeepCallback(true);
					callbackContext.sendPluginResult(pluginResult);
				}
				break;
				
			/*Unzip templates and fonts*/
			case 7015:
				ctx = cordova.getActivity();
				// Only the constructor is called, with the callback handed over; nothing else here
				// runs or replies.
				new FontTemplateUnzipper(ctx,callbackContext);
				break;
				
			/*Wait until templates and fonts are unzipped*/
			case 7025:
				WaitForTemplateUnzip waitTask = new WaitForTemplateUnzip(callbackContext);
				// The first check runs on the next Handler turn; WaitForTemplateUnzip reposts
				// itself until the assets are ready.
				handler.post(waitTask);
				
				break;
	        
			/*Register the communication bridge callback*/
			case 7022:
				MainActivity activity = (MainActivity)cordova.getActivity();
				// Kept on the activity so native code can send later events to JavaScript through
				// it.
				activity.eventBridge = callbackContext;				
				break;
				
			/*Open the Play Store page*/
			case 7021:
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.samsung.etablet.contentcreator&hl=en"));
				intent.putExtra("force_fullscreen", true);
				cordova.getActivity().startActivity(intent);	
				
				break;
				
			/*Set the application mode*/
			case 7020:
				// Example: the argument text "\"2\"" loses its quotes and parses to 2; non-numeric
				// text throws NumberFormatException.
				int mode  = Integer.parseInt(jsonArgs.replace("\"", "").trim());
				AppSettings.getInstance().playerType = mode;
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
				// Also saved to shared preferences, besides the in-memory AppSettings value.
				AppUtils.setPlayerType(sp, mode);
				
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, mode);
				callbackContext.sendPluginResult(pluginResult);
				
				break;
				
			/*Check whether a resource file exists*/
			case 7024:
				// The name is resolved against StoragePaths.resourceDir, and the reply is true
				// only if that file exists.
				String fileName = jsonArgs.replace("\"", "").trim();
				File tabletRes = new File(StoragePaths.resourceDir, fileName);
				
				if(tabletRes.exists() == true)
				{
					pluginResult = new PluginResult(PluginResult.Status.OK, true);
					callbackContext.sendPluginResult(pluginResult);
				} 
				else 
				{
					pluginResult = new PluginResult(PluginResult.Status.OK, false);
					callbackContext.sendPluginResult(pluginResult);
				}
				
				break;
				
			/*Extract a resource archive*/
			case 7023:  
				
				fileName = jsonArgs.replace("\"", "").trim();
					
				new ResourceExtractTask(callbackContext, fileName).execute();
				break;
				
			/*Report whether the device manufacturer matches*/
			case 7026:
			{
				// Compared without regard to case, and the reply is a boolean OK result.
				String manufacturerName = Build.MANUFACTURER;
				if(manufacturerName.equalsIgnoreCase("samsung"))
				{
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
				}
				else 
				{
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
				}
				break;
			}
			
			/*Hide the soft keyboard*/
			case 7027 : 
				ctx = cordova.getActivity();
		        InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		        View nullCheckInputView = ctx.getCurrentFocus();
		        if(nullCheckInputView == null)
		        {
		        	// With no focused view, a new unattached View is used so getWindowToken is
		        	// called on a non-null object.
		        	nullCheckInputView = new View(ctx);
		        }		     
		        inputManager.hideSoftInputFromWindow(nullCheckInputView.getWindowToken(),0);		        
		        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
				break;

			/*Check for new firmware: ["current version", "product id", "protocol type"]*/
			case 7016:
				// optString yields an empty string for any missing entry of the three-value array.
				JSONArray fwArgs = new JSONArray(jsonArgs);
				AppSettings.getInstance().cancelled = false;
				// The flag is cleared first, then the task is built and started on the UI thread.
				cordova.getActivity().runOnUiThread(() -> new FirmwareInfoTask(PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()),
						callbackContext, fwArgs.optString(0), fwArgs.optString(1), fwArgs.optString(2)).execute());
				break;

			/*Download the firmware found by 7016*/
			case 7017:
				AppSettings.getInstance().cancelled = false;
				cordova.getActivity().runOnUiThread(() -> new FirmwareDownloadTask(PreferenceManager.getDefaultSharedPreferences(cordova.getActivity()),
						callbackContext).execute());
				break;

			/*Download and install design elements: "url>>>>id"*/
			case 7018:
				// The spec keeps the "url>>>>id" form and is passed to the task unsplit.
				String spec = jsonArgs.replace("\"", "").trim();
				AppSettings.getInstance().cancelled = false;
				cordova.getActivity().runOnUiThread(() -> new DesignElementsDownloadTask(callbackContext, spec).execute());
				break;

			/*Cancel the running firmware or design-element task*/
			case 7019:
				// Only sets the shared flag and sends no result.
				AppSettings.getInstance().cancelled = true;
				break;

			/*Check TLS reachability of a host on port 58443*/
			case 7013:
				String host = jsonArgs.replace("\"", "").trim();
				// Only the probe's constructor is called, on the UI thread, with the host and the
				// callback.
				cordova.getActivity().runOnUiThread(() -> new TlsHandshakeProbe(host, cordova.getActivity(), callbackContext));
				break;
		}
		return true;
	}
	
	final class WaitForTemplateUnzip implements Runnable
	{
		private CallbackContext callback;
		private UtilityManagerPlugin owner = UtilityManagerPlugin.this;
		
		public WaitForTemplateUnzip(CallbackContext callbackContext) 
		{
			callback = callbackContext;
		}

		@Override
		public void run() 
		{
			MainActivity activity = (MainActivity)owner.cordova.getActivity();
			
			// Assets count as ready if the activity's asset task has finished or preferences
			// already record that they were copied.
			boolean result = ( (activity.assetTask != null && activity.assetTask.getStatus() == AsyncTask.Status.FINISHED) 
				|| AppUtils.isAssetsCopied(activity.prefs));
		
			if(result)
			{
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, GalleryState.getInstance().templateResult);
				callback.sendPluginResult(pluginResult);
				// Drops any other pending posts of this Runnable, so the callback gets exactly one
				// result.
				owner.handler.removeCallbacks(this);		
				// Recorded in preferences, so later checks pass at once through isAssetsCopied.
				AppUtils.setAssetsCopied(PreferenceManager.getDefaultSharedPreferences(activity));
			}
			else
			{
				AppUtils.logElapsedTime("Step 1::Store::START::Waiting for TemplateUnzipTask to finish!!");
				/*Trying again after 100 milliseconds*/
				owner.handler.postDelayed(this, 100);
			}
		}
	}
	
	public static final class WifiStateReceiver extends BroadcastReceiver
	{
		private CallbackContext callback;
		
		public WifiStateReceiver(CallbackContext callbackContext) 
		{
			callback = callbackContext;
		}
		
        @Override
        public void onReceive(Context context, Intent intent)
        {
			// A missing extra reads as WIFI_STATE_UNKNOWN and falls into the default branch; the
			// enabling and disabling states are also ignored.
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
	         
			switch(state)
			{
				// Disabled sends 0 and enabled sends 1, each kept so the same callback keeps
				// receiving changes.
				case WifiManager.WIFI_STATE_DISABLED:
				{
					if(callback != null)
					{
						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 0);
						pluginResult.setKeepCallback(true);
						callback.sendPluginResult(pluginResult);
					}
					break;
				}
				case WifiManager.WIFI_STATE_ENABLED:
				{
					if(callback != null)
					{
						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 1);
						pluginResult.setKeepCallback(true);
						callback.sendPluginResult(pluginResult);
					}
					break;
				}
				default:
					break;
			}

	    }
	}
}
