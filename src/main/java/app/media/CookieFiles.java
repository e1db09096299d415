/*
 * For Instagram and YouTube links, writes the WebView CookieManager cookies of that site into a
 * Netscape-format cookie file in the cache directory. It also tells from a download error message
 * whether that site asked for a login. Both methods read the host through java.net.URI and
 * lowercase it. A URL that fails to parse is treated as having an empty host, which matches
 * neither site.
 */
package app.media;

import android.content.Context;
import android.webkit.CookieManager;


import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public final class CookieFiles {
    public static final Mutex mutex = MutexKt.Mutex(false);

    // writes the WebView cookies of the link's site into a Netscape cookie file in the cache, or returns null
    public static final File cookieFileFor(Context context, String url) {
        Object hostResult;
        String cookieText = null;
        try {
            String host = new URI(url).getHost();
            hostResult = (host == null ? "" : host).toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(hostResult, "toLowerCase(...)");
        } catch (Throwable error) {
            hostResult = ResultKt.createFailure(error);
        }
        // Any parse failure, such as a URISyntaxException, becomes an empty host, so the method
        // returns null rather than throwing.
        if (hostResult instanceof Result.Failure) {
            hostResult = "";
        }
        String hostName = (String) hostResult;
        boolean isInstagram = hostName.endsWith("instagram.com");
        String domain = "instagram.com";
        if (!isInstagram) {
            domain = (hostName.endsWith("youtube.com") || hostName.equals("youtu.be")) ? "youtube.com" : null;
        }
        if (domain != null) {
            // Cookies are read for the www form of the domain; null means none are stored, and
            // then no file is written.
            String cookie = CookieManager.getInstance().getCookie("https://www.".concat(domain));
            if (cookie != null) {
                // Expiry is 31536000 seconds (365 days) ahead, in epoch seconds, the unit the
                // Netscape format uses.
                long expiresAt = (System.currentTimeMillis() / 1000) + 31536000;
                StringBuilder sb = new StringBuilder("# Netscape HTTP Cookie File\n");
                // After the header line, the cookie string is split on semicolons and each piece
                // trimmed, so "a=1; b=2" becomes "a=1" and "b=2"; pieces without an equals sign
                // are dropped next.
                Iterable parts = StringsKt.split(cookie, new String[]{";"}, false, 0);
                ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                Iterator iterator = parts.iterator();
                while (iterator.hasNext()) {
                    trimmed.add(StringsKt.trim((CharSequence) iterator.next()).toString());
                }
                ArrayList pairs = new ArrayList();
                for (Object part : trimmed) {
                    if (StringsKt.contains((String) part, "=", false)) {
                        pairs.add(part);
                    }
                }
                Iterator pairIterator = pairs.iterator();
                while (pairIterator.hasNext()) {
                    String entry = (String) pairIterator.next();
                    // The name is the text before the first equals sign and the value is
                    // everything after it, so "t=x=y" gives name t and value x=y.
                    String cookieName = StringsKt.substringBefore(entry, "=", entry);
                    int separatorIndex = StringsKt.indexOf(entry, "=", 0, false);
                    if (separatorIndex != -1) {
                        entry = entry.substring(separatorIndex + "=".length(), entry.length());
                        Intrinsics.checkNotNullExpressionValue(entry, "substring(...)");
                    }
                    // One tab-separated Netscape line per cookie: the domain with a leading dot,
                    // TRUE for subdomains, path /, TRUE for secure, the expiry, the name and the
                    // value.
                    sb.append("." + domain + "\tTRUE\t/\tTRUE\t" + expiresAt + "\t" + cookieName + "\t" + entry + "\n");
                }
                cookieText = sb.toString();
            }
        }
        if (cookieText == null) {
            return null;
        }
        File cacheDir = context.getCacheDir();
        String uuid = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
        // The file is named cookies_ plus the first 8 characters of a random UUID plus .txt, so
        // repeated calls create separate files; this method does not delete them.
        File file = new File(cacheDir, "cookies_" + StringsKt.take(uuid, 8) + ".txt");
        FilesKt.writeText(file, cookieText, Charsets.UTF_8);
        return file;
    }

    // returns "instagram" or "youtube" when the error message asks for a login on that site, else null
    public static String detectLoginPlatform(String url, String message) {
        Object hostResult = "";
        // A null message is treated as empty and so matches no hint.
        if (message == null) {
            message = "";
        }
        String lowerMessage = message.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerMessage, "toLowerCase(...)");
        // Hints are matched as lowercase substrings, so "Sign in to confirm you're not a bot"
        // matches both "sign in" and "not a bot".
        List hints = CollectionsKt.listOf(new String[]{"login", "log in", "sign in", "rate-limit", "cookies", "not a bot", "not granting access"});
        if (!hints.isEmpty()) {
            Iterator it = hints.iterator();
            while (it.hasNext()) {
                if (StringsKt.contains(lowerMessage, (String) it.next(), false)) {
                    // Once any hint matches, the answer depends only on the host, so the loop ends
                    // here: a youtu.be link gives "youtube", and a link to any other site gives
                    // null.
                    try {
                        String host = new URI(url).getHost();
                        hostResult = (host == null ? "" : host).toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(hostResult, "toLowerCase(...)");
                    } catch (Throwable error) {
                        hostResult = ResultKt.createFailure(error);
                    }
                    if (hostResult instanceof Result.Failure) {
                        hostResult = "";
                    }
                    String hostName = (String) hostResult;
                    if (hostName.endsWith("instagram.com")) {
                        return "instagram";
                    }
                    if (hostName.endsWith("youtube.com") || hostName.equals("youtu.be")) {
                        return "youtube";
                    }
                    return null;
                }
            }
            return null;
        }
        return null;
    }
}
