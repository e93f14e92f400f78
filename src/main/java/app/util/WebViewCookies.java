/*
 * Turns on cookie support for a WebView when constructed: it allows file-scheme cookies, and on
 * API 21 and later it also allows third-party cookies for that view.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

public final class WebViewCookies
{
     private WebView webView;
     private final CookieManager cookieManager;

    @TargetApi(21)
    public WebViewCookies(WebView view)
    {
        webView = view;
        cookieManager = CookieManager.getInstance();

        // This is a static setting, so it applies to every WebView in the app, not only this one.
        CookieManager.setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT >= 21)
        {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }
}
