package app.media;

import android.content.Context;
import android.webkit.CookieManager;

import com.renvatra.capcutapp.SiteLoginActivity;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class CookieFiles {
    public static final R2.d_2 mutex = new R2.d_2(false);

    // writes the WebView cookies of the link's site into a Netscape cookie file in the cache, or returns null
    public static final File cookieFileFor(Context context, String url) {
        int loginIndex = SiteLoginActivity.DEFAULT_INDEX;
        Object hostResult;
        String cookieText = null;
        try {
            String host = new URI(url).getHost();
            // A url without a host gives an empty host name, which matches neither site, so null
            // is returned.
            hostResult = (host == null ? "" : host).toLowerCase(Locale.ROOT);
            B2.h_2.d(hostResult, "toLowerCase(...)");
        } catch (Throwable error) {
            hostResult = g2.e.m(error);
        }
        if (hostResult instanceof o2.c_2) {
            hostResult = "";
        }
        String hostName = (String) hostResult;
        boolean endsWith = hostName.endsWith("instagram.com");
        String domain = "instagram.com";
        if (!endsWith) {
            domain = (hostName.endsWith("youtube.com") || hostName.equals("youtu.be")) ? "youtube.com" : null;
        }
        if (domain != null) {
            String cookie = CookieManager.getInstance().getCookie("https://www.".concat(domain));
            if (cookie != null) {
                // CookieManager.getCookie gives only name=value pairs with no expiry, so every
                // line claims one year from now: 31536000 s is 365 days.
                long expiresAt = (System.currentTimeMillis() / 1000) + 31536000;
                StringBuilder sb = new StringBuilder("# Netscape HTTP Cookie File\n");
                Iterable split = J2.e.A0(cookie, new String[]{";"});
                ArrayList trimmed = new ArrayList(p2.e.Y(split));
                Iterator iterator = split.iterator();
                while (iterator.hasNext()) {
                    trimmed.add(J2.e.F0((String) iterator.next()).toString());
                }
                ArrayList pairs = new ArrayList();
                for (Object part : trimmed) {
                    if (J2.e.p0((String) part, "=")) {
                        pairs.add(part);
                    }
                }
                Iterator pairIterator = pairs.iterator();
                while (pairIterator.hasNext()) {
                    String entry = (String) pairIterator.next();
                    String cookieName = J2.e.C0(entry, "=");
                    int separatorIndex = J2.e.s0(entry, "=", 0, false, 6);
                    if (separatorIndex != -1) {
                        // The value keeps everything after separatorIndex, including any further
                        // "=" characters.
                        entry = entry.substring(separatorIndex + "=".length(), entry.length());
                        B2.h_2.d(entry, "substring(...)");
                    }
                    // Netscape fields are domain, include-subdomains, path, secure, expiry, name
                    // and value, tab-separated; the leading dot covers every subdomain.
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
        B2.h_2.d(uuid, "toString(...)");
        // Each call writes a new file named from a fresh random UUID; nothing here deletes it.
        File file = new File(cacheDir, T2.a_2.n("cookies_", J2.e.E0(8, uuid), ".txt"));
        x2.i.N(file, cookieText);
        return file;
    }

    // returns "instagram" or "youtube" when the error message asks for a login on that site, else null
    public static String detectLoginPlatform(String url, String message) {
        Object hostResult = "";
        if (message == null) {
            message = "";
        }
        // The hints are all lower case, so lowering the message makes the match case-insensitive;
        // a null message matches nothing and yields null.
        String lowerCase = message.toLowerCase(Locale.ROOT);
        B2.h_2.d(lowerCase, "toLowerCase(...)");
        List hints = p2.d_2.X(new String[]{"login", "log in", "sign in", "rate-limit", "cookies", "not a bot", "not granting access"});
        if (!hints.isEmpty()) {
            Iterator it = hints.iterator();
            while (it.hasNext()) {
                // The first matching hint decides; which hint matched does not change the result,
                // only the host does.
                if (J2.e.p0(lowerCase, (String) it.next())) {
                    try {
                        String host = new URI(url).getHost();
                        hostResult = (host == null ? "" : host).toLowerCase(Locale.ROOT);
                        B2.h_2.d(hostResult, "toLowerCase(...)");
                    } catch (Throwable error) {
                        hostResult = g2.e.m(error);
                    }
                    if (hostResult instanceof o2.c_2) {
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
