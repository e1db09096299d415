/*
 * Holds shared update state in static volatile fields, with helpers that pick the update named in
 * the stored licence and place its downloaded APK. Changes are announced by posting a notifier to
 * the main thread.
 */
package app.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;

public abstract class UpdateChecker {
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile UpdateState state = UpdateState.IDLE;
    public static volatile float progress;
    public static volatile String statusMessage;
    public static Job updateSource;

    /** The update offered by the licence payload, if it is newer, served over https and carries a full SHA-256. */
    public static UpdateInfo findAvailableUpdate(Context context) {
        LicenceInfo licence = LicenceManager.readStoredLicence(context);
        UpdateInfo available = null;
        if (licence != null) {
            UpdateInfo update = licence.update;
            // All four checks must pass, and a missing licence or update yields null; only
            // versionCode 3 and above counts.
            if (update != null && update.versionCode > 2 && StringsKt.startsWith(update.url, "https://", false) && update.sha256.length() == 64) {
                available = update;
            }
        }
        return available;
    }

    public static File apkFileFor(Context context, UpdateInfo update) {
        // One file per versionCode under the cache's updates folder, so a download for one version
        // is never taken for another.
        File file = new File(context.getCacheDir(), "updates");
        file.mkdirs();
        String name = "creativity-pro-" + update.versionCode + ".apk";
        return new File(file, name);
    }

    public static boolean postRefresh() {
        return mainHandler.post(new ListenerNotifier(2));
    }
}
