/*
 * Launches LFDPreviewActivity whatever the action, first storing the raw argument string in the
 * LFDContentManger singleton. The callback is never answered, and execute always returns true.
 */
package com.samsung.etablet.contentcreator.plugins;

import android.content.Intent;

import com.samsung.player.element.player.LFDContentManger;

import app.util.LFDPreviewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;

public class LFDPreviewPlugin extends CordovaPlugin {

	@Override
	public final boolean execute(String action, String data,CallbackContext callbackContext) {
		
		Intent intent = new Intent(cordova.getActivity(), LFDPreviewActivity.class);
		LFDContentManger.getInstance().setLfdContentArg(data);
		cordova.getActivity().startActivity(intent);
		return true;
	}
}
