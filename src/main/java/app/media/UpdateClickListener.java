/*
 * Handles a dialog button in the app update flow. In mode 0 it looks up an available update. When
 * one exists and no download is running, it hashes any APK already at the target path with SHA-256
 * and compares the hex digest with the expected one. A match sets the shared UpdateChecker state
 * to READY; otherwise it resets UpdateChecker's progress fields, starts the work service and
 * launches UpdateDownloader in the app scope. Other modes open the system screen for allowing
 * installs from this app.
 */
package app.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renvatra.capcutapp.App;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

import kotlin.collections.ArraysKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Mode 0 starts the update download; any other mode opens the "install unknown apps" settings. */
public final class UpdateClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 handles the update; any other value opens the settings screen.
     */
    public final int mode;
    public final AppCompatActivity activity;

    public UpdateClickListener(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            int mode = this.mode;
            AppCompatActivity activity = this.activity;
            switch (mode) {
                case 0:
                    Context applicationContext = activity.getApplicationContext();
                    UpdateInfo info = UpdateChecker.findAvailableUpdate(applicationContext);
                    // With no update, or one already downloading, only the toast is shown.
                    if (info != null && UpdateChecker.state != UpdateState.DOWNLOADING) {
                        File apk = UpdateChecker.apkFileFor(applicationContext, info);
                        // An APK with the expected SHA-256 is already downloaded: mark it ready
                        // instead of downloading it again.
                        boolean alreadyReady = false;
                        if (apk.exists()) {
                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            FileInputStream fis = new FileInputStream(apk);
                            try {
                                // Reads in 64 KiB chunks, so the APK is never held in memory
                                // whole.
                                byte[] buf = new byte[65536];
                                while (true) {
                                    int read = fis.read(buf);
                                    // read returns -1 at end of file.
                                    if (read < 0) {
                                        break;
                                    }
                                    digest.update(buf, 0, read);
                                }
                            } catch (Throwable t) {
                                try {
                                    throw t;
                                } finally {
                                    // closeFinally closes the stream and keeps t as the main error
                                    // if closing also fails.
                                    CloseableKt.closeFinally(fis, t);
                                }
                            }
                            CloseableKt.closeFinally(fis, null);
                            byte[] hash = digest.digest();
                            // Joins the digest bytes with no separator, prefix, postfix or limit,
                            // each formatted by TransformFunction(8) as two lowercase hex digits;
                            // bytes 0x0a and 0xff give "0aff".
                            String hex = ArraysKt.joinToString(hash, "", "", "", -1, "...", new TransformFunction(8));
                            // equals is case sensitive, so info.sha256 must be lowercase hex to
                            // match; a null value never matches.
                            alreadyReady = hex.equals(info.sha256);
                        }
                        if (!alreadyReady) {
                            // DOWNLOADING is set before the job starts, so a second tap sees it
                            // and starts no second download.
                            UpdateChecker.state = UpdateState.DOWNLOADING;
                            UpdateChecker.progress = 0.0F;
                            UpdateChecker.statusMessage = null;
                            UpdateChecker.postRefresh();
                            MediaHelper.startWorkService(applicationContext);

                            // updateSource is the Job that DismissClickListener later cancels.
                            UpdateChecker.updateSource = BuildersKt.launch(App.appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateDownloader(
                                    applicationContext, apk, info, null
                            ));
                            Toast.makeText(activity, "Downloading the update in the background…", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The existing file matched, so it is marked ready with no download.
                        UpdateChecker.state = UpdateState.READY;
                        UpdateChecker.postRefresh();
                    }
                    Toast.makeText(activity, "Downloading the update in the background…", Toast.LENGTH_SHORT).show();
                    return;
                default:
                    try {
                        // The package: URI opens the screen for this app only.
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
                        return;
                    } catch (Throwable t) {
                        // A failure to open settings is caught here and kept as a failed result.
                        kotlin.ResultKt.createFailure(t);
                        return;
                    }
            }
        } catch (Throwable t) {
            // Checked exceptions such as IOException or NoSuchAlgorithmException go up unchanged,
            // as onClick cannot declare them.
            throw rethrow(t);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so nothing is checked and the original throwable is
        // thrown as is.
        throw (T) thrown;
    }
}
