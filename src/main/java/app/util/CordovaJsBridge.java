package app.util;

import android.webkit.JavascriptInterface;

public final class CordovaJsBridge
{
    private final org.apache.cordova.CordovaBridge bridge;

    public CordovaJsBridge(org.apache.cordova.CordovaBridge bridge)
    {
        this.bridge = bridge;
    }

    /**
     * Page JavaScript can call this; the WebView runs such calls on a background thread, not the
     * UI thread.
     */
    @JavascriptInterface
    public final String exec(final int callbackId, final String service, final String action, final String actionArgs, final String optionSet) throws org.json.JSONException, IllegalAccessException
    {
        return bridge.jsExec(callbackId, service, action, actionArgs, optionSet);
    }

    @JavascriptInterface
    public final void setNativeToJsBridgeMode(final int callbackId, final int value) throws IllegalAccessException
    {
        // The value is passed on only when the bridge accepts callbackId as its secret; otherwise
        // it is ignored.
        bridge.jsSetNativeToJsBridgeMode(callbackId, value);
    }

    @JavascriptInterface
    public final String retrieveJsMessages(final int callbackId, final boolean fromOnlineEvent) throws IllegalAccessException
    {
        // JavaScript receives null when the bridge rejects the call.
        return bridge.jsRetrieveJsMessages(callbackId, fromOnlineEvent);
    }
};
