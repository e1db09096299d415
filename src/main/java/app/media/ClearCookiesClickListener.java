/*
 * Handles a dialog button press chosen by kind. Kind 0 expires every cookie the WebView cookie
 * store holds for the site, then refreshes a login button. Any other kind runs a stored callback.
 * target must be a MaterialButton for kind 0 and a Function0 otherwise, or the cast fails.
 */
package app.media;

import android.content.DialogInterface;
import android.webkit.CookieManager;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ClearCookiesClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ClearCookiesClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // Expire every cookie of the site, then refresh the login button.
                CookieManager cookieManager = CookieManager.getInstance();
                // The two literals differ, so domain is always instagram.com.
                String domain = Intrinsics.areEqual("instagram", "youtube") ? "youtube.com" : "instagram.com";
                String cookie = cookieManager.getCookie("https://www.".concat(domain));
                if (cookie != null) {
                    // A header "a=1; b=2" splits into "a=1" and " b=2". substringBefore keeps the
                    // name, or the whole part when it has no '=', and trim drops the space, giving
                    // a and b.
                    Iterable parts = StringsKt.split(cookie, new String[]{";"}, false, 0);
                    ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                    for (String part : (Iterable<String>) parts) {
                        names.add(StringsKt.trim((CharSequence) StringsKt.substringBefore(part, "=", part)).toString());
                    }
                    for (String name : (ArrayList<String>) names) {
                        // An empty value with Max-Age=0 on the same domain and path expires that
                        // cookie.
                        cookieManager.setCookie("https://www.".concat(domain), name + "=; Max-Age=0; Domain=." + domain + "; Path=/");
                    }
                }
                // Runs even when no cookies were found; flush persists the removals.
                cookieManager.flush();
                LinkImportPanel.updateLoginButton((MaterialButton) this.target);
                return;
            default:
                ((Function0) this.target).invoke();
                return;
        }
    }
}
