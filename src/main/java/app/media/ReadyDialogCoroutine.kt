/*
 * Runs the add-on install with a ProgressCallback bound to the given progress bar and text views,
 * then closes progressDialog and reports the outcome. On success a ready message is shown and
 * onDone runs. Cancellation only closes the dialog, and any other exception shows its message
 * under "Download failed".
 */
package app.media

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.util.concurrent.CancellationException

suspend fun readyDialogCoroutine(
        activity: Activity,
        addon: AddonType,
        progressDialog: AlertDialog,
        onDone: () -> Unit,
        progressBar: LinearProgressIndicator,
        percentText: TextView,
        statusText: TextView,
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
                    percentText,
                    statusText
                )
            )
            progressDialog.dismiss()
            val readyDialog = MaterialAlertDialogBuilder(activity)
                .setTitle("${addon.label} is ready ✓")
            readyDialog.setMessage("You can use it now.")
            readyDialog.setPositiveButton("OK", null)
            readyDialog.show()
            // onDone runs only when install returned without throwing.
            onDone()
        } catch (e: CancellationException) {
            // Cancelled: only close the progress dialog.
            progressDialog.dismiss()
        } catch (e: Exception) {
            progressDialog.dismiss()
            val failedDialog = MaterialAlertDialogBuilder(activity)
                .setTitle("Download failed")
            // Falls back to toString() when the exception has no message, so the text is never
            // null.
            failedDialog.setMessage(e.message ?: e.toString())
            failedDialog.setPositiveButton("OK", null)
            failedDialog.show()
        }
    }
