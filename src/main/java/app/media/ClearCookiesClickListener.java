package app.media;

import android.content.DialogInterface;
import android.webkit.CookieManager;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Dialog button handler. Kind 0 expires site cookies and refreshes the login button held in
 * target; other kinds run target as a Function0.
 */
public final class ClearCookiesClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ClearCookiesClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                // Expire every cookie of the site, then refresh the login button.
                CookieManager cookieManager = CookieManager.getInstance();
                // The two literals differ, so the domain is always instagram.com.
                String str = Intrinsics.areEqual("instagram", "youtube") ? "youtube.com" : "instagram.com";
                String cookie = cookieManager.getCookie("https://www.".concat(str));
                if (cookie != null) {
                    Iterable parts = StringsKt.split(cookie, new String[]{";"}, false, 0);
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                    for (String part : (Iterable<String>) parts) {
                        // Keeps only the trimmed name of each "name=value" pair.
                        arrayList.add(StringsKt.trim((CharSequence) StringsKt.substringBefore(part, "=", part)).toString());
                    }
                    for (String str2 : (ArrayList<String>) arrayList) {
                        // An empty value with Max-Age=0, the dotted domain and root path expires
                        // each cookie.
                        cookieManager.setCookie("https://www.".concat(str), str2 + "=; Max-Age=0; Domain=." + str + "; Path=/");
                    }
                }
                // Writes the cookie changes to persistent storage.
                cookieManager.flush();
                LinkImportPanel.updateLoginButton((MaterialButton) this.target);
                return;
            default:
                ((Function0) this.target).invoke();
                return;
        }
    }
}
