/*
 * A WebView client for a sign-in page. It finishes the login activity once the site's session
 * cookie is present and the finished page is not a login page. Every navigation stays inside the
 * WebView.
 */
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

    public LoginWebViewClient(SiteLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        // Returning false lets the WebView load every url itself instead of handing it to another
        // app.
        return false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        // Persists the cookies gathered so far before the session cookie is checked.
        CookieManager.getInstance().flush();
        SiteLoginActivity activity = this.activity;
        String site = activity.site;
        if (site != null) {
            // A url that contains /accounts/login or ServiceLogin keeps the page open even when
            // the cookie is already set. Both matches are case-sensitive.
            if (MediaHelper.hasSessionCookie(site) && !StringsKt.contains(url, "/accounts/login", false) && !StringsKt.contains(url, "ServiceLogin", false)) {
                activity.finishLogin();
            }
        } else {
            // site is read as a required field, so reaching this before it is set throws.
            Intrinsics.throwUninitializedPropertyAccessException("site");
            throw null;
        }
    }
}
