/*
 * Handles a dialog button press using the action code fixed at construction; which button was
 * pressed is never read. Codes 0 and 1 put the device key from LicenceManager on the clipboard and
 * confirm with a short toast. Code 2 runs a remote licence check in the activity's lifecycle scope
 * and toasts the result, and any other code sends an activation request through MediaHelper.
 */
package app.media

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class DialogActionListener(private val activity: Activity, private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                // The key is fetched through getOrCreateDeviceKey on each press, so the clipboard
                // gets whatever key exists at that moment.
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(
                    ClipData.newPlainText(
                        "Phone key",
                        LicenceManager.getOrCreateDeviceKey(activity)
                    )
                )
                Toast.makeText(activity, "Key copied", Toast.LENGTH_SHORT).show()
            }

            1 -> {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(
                    ClipData.newPlainText(
                        "Phone key",
                        LicenceManager.getOrCreateDeviceKey(activity)
                    )
                )
                Toast.makeText(activity, "Key copied", Toast.LENGTH_SHORT).show()
            }

            // If the activity is not a LifecycleOwner the ?. call yields null and nothing happens,
            // not even a toast. Launching in lifecycleScope ties the check to the activity, so it
            // is cancelled when the activity is destroyed.
            2 -> (activity as? LifecycleOwner)?.let {
                it.lifecycleScope.launch {
                    val activated = LicenceManager.checkLicenceRemote(activity)
                    // A false result from checkLicenceRemote shows the reason the check gave,
                    // and a true one shows the current licence status text.
                    val status = if (activated) LicenceManager.getLicenceStatusText(activity)
                        else LicenceManager.lastCheckError?.let { "Check failed: $it" } ?: "Could not reach the server. Check your internet."
                    Toast.makeText(activity, status, Toast.LENGTH_LONG).show()
                }
            }

            else -> MediaHelper.sendActivationRequest(activity, "Creativity Pro")
        }
    }
}
