package app.util;

import android.webkit.JavascriptInterface;

public final class CordovaJsBridge
{
    private final org.apache.cordova.IF plugin;

    public CordovaJsBridge(org.apache.cordova.IF p)
    {
        plugin = p;
    }

    /**
     * Page JavaScript can call this; the WebView runs such calls on a background thread, not the
     * UI thread.
     */
    @JavascriptInterface
    public final String exec(final int callbackId, final String service, final String action, final String actionArgs, final String optionSet) throws IllegalAccessException
    {
        return plugin.ॱ(callbackId, service, action, actionArgs, optionSet);
    }

    @JavascriptInterface
    public final void setNativeToJsBridgeMode(final int callbackId, final int value) throws IllegalAccessException
    {
        // The value is passed on only when plugin.ˋ accepts this call for callbackId; otherwise it
        // is ignored.
        if (plugin.ˋ("setNativeToJsBridgeMode()", callbackId))
        {
            plugin.ˏ.ˎ(value);
        }
    }

    @JavascriptInterface
    public final String retrieveJsMessages(final int callbackId, final boolean fromOnlineEvent) throws IllegalAccessException
    {
        // Stays null, and JavaScript receives null, when plugin.ˋ rejects the call.
        String ret = null;

        if (plugin.ˋ("retrieveJsMessages()", callbackId))
        {
            ret = plugin.ˏ.ˏ(fromOnlineEvent);
        }

        return ret;
    }
};
