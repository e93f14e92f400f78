/*
 * Encrypts or decrypts the first string argument with CryptoUtils, passing as the second argument
 * the value AppUtils.getMacAddress returns for the application context. The resulting text is sent
 * back as an OK result.
 */
package com.samsung.etablet.contentcreator.plugins;

import app.util.AppUtils;
import app.util.CryptoUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CryptoPlugin extends CordovaPlugin {

    @Override
    public final boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
        PluginResult.Status status = PluginResult.Status.OK;
        String result = "";
        PluginResult pluginResult = null;

        switch (action) {
            case "doEncryption":
                result = CryptoUtils.encrypt( args.getString(0), AppUtils.getMacAddress(cordova.getActivity().getApplicationContext()));
                pluginResult = new PluginResult(status, result);
                break;

            case "doDecryption":
                result = CryptoUtils.decrypt( args.getString(0), AppUtils.getMacAddress(cordova.getActivity().getApplicationContext()));
                pluginResult = new PluginResult(status, result);
                break;

            default: {
                // Unknown actions still get a reply, INVALID_ACTION, and execute returns true. A
                // missing first argument instead throws JSONException out of execute.
                pluginResult = new PluginResult(PluginResult.Status.INVALID_ACTION);
                break;
            }
        }

        callbackContext.sendPluginResult(pluginResult);
        return true;
    }
}
