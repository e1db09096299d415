package app.media;

import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvatra.capcutapp.SiteLoginActivity;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class LoginWebViewClient extends WebViewClient {
    public final SiteLoginActivity activity;

    public LoginWebViewClient(SiteLoginActivity siteLoginActivity) {
        this.activity = siteLoginActivity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        return false;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(str, "url");
        // Cookies are flushed before checking for a session cookie after each page load.
        CookieManager.getInstance().flush();
        SiteLoginActivity siteLoginActivity = this.activity;
        String str2 = siteLoginActivity.site;
        if (str2 != null) {
            // Login completes only with a session cookie and only when the page is not an account
            // login page. Otherwise more redirects are still expected.
            if (MediaHelper.hasSessionCookie(str2) && !StringsKt.contains(str, "/accounts/login", false) && !StringsKt.contains(str, "ServiceLogin", false)) {
                siteLoginActivity.finishLogin();
            }
        } else {
            // site must be set before any page finishes loading.
            Intrinsics.throwUninitializedPropertyAccessException("site");
            throw null;
        }
    }
}
