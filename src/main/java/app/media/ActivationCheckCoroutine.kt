/*
 * After a remote licence check, re-enables the button. If the app is now licensed, it closes the
 * dialog, clears MediaHelper.licenceDialog and toasts the status; otherwise it toasts either a
 * connectivity error or the not-activated status.
 */
package app.media

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.renvatra.capcutapp.HomeActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// Launched from Java (ClickHandler) as a coroutine block: new ActivationCheckCoroutine(activity, button, dialog, null).
class ActivationCheckCoroutine(private val activity: HomeActivity, private val button: View, private val dialog: AlertDialog,
        @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val checked = LicenceManager.checkLicenceRemote(activity)
        button.isEnabled = true
        // The local licence state is tested first, so a licensed app closes the dialog even when
        // the remote check returned false.
        if (LicenceManager.isLicensed(activity)) {
            dialog.dismiss()
            MediaHelper.licenceDialog = null
            Toast.makeText(activity, LicenceManager.getLicenceStatusText(activity), Toast.LENGTH_LONG).show()
        } else if (!checked) {
            // A refusal is not a connection problem: the reason the check gave is shown.
            Toast.makeText(activity, LicenceManager.lastCheckError?.let { "Check failed: $it" } ?: "Could not reach the server. Check your internet.", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(activity, "Not activated yet: " + LicenceManager.getLicenceStatusText(activity), Toast.LENGTH_LONG).show()
        }
    }
}
