/*
 * Runs the add-on install with a ProgressCallback bound to the given progress bar and text views,
 * then closes progressDialog and reports the outcome. On success a ready message is shown and
 * onDone runs. Cancellation only closes the dialog, and any other exception shows its message
 * under "Download failed".
 */
package app.media

import android.app.Activity
import android.widget.TextView
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.util.concurrent.CancellationException

private suspend fun readyDialogCoroutine(
        activity: Activity,
        addon: AddonType,
        progressDialog: h.g_2,
        onDone: () -> Unit,
        progressBar: LinearProgressIndicator,
        titleView: TextView,
        messageView: TextView,
    ) {
        // The CancellationException catch must stay before the general Exception catch: it is a
        // subclass of Exception, so otherwise a cancel would be reported as a failed download.
        try {
            AddOnInstaller.install(
                activity.applicationContext,
                addon,
                ProgressCallback(
                    activity,
                    progressBar,
                    titleView,
                    messageView
                )
            )
            progressDialog.dismiss()
            val readyDialog = M1.b_2(activity)
                .d("${addon.label} is ready ✓")
            readyDialog.a.f = "You can use it now."
            readyDialog.c("OK", null)
            readyDialog.a()
            // onDone runs only when install returned without throwing.
            onDone()
        } catch (e: CancellationException) {
            // Cancelled: only close the progress dialog.
            progressDialog.dismiss()
        } catch (e: Exception) {
            progressDialog.dismiss()
            val failedDialog = M1.b_2(activity)
                .d("Download failed")
            // Falls back to toString() when the exception has no message, so the text is never
            // null.
            failedDialog.a.f = e.message ?: e.toString()
            failedDialog.c("OK", null)
            failedDialog.a()
        }
    }
