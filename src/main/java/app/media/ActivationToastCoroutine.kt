/*
 * Runs a remote licence check and toasts the licence status text if it returns true, or a
 * connectivity message if it returns false.
 */
package app.media

import android.app.Activity

private suspend fun activationToastCoroutine(activity: Activity) {
        val checked = LicenceManager.checkLicenceRemote(activity)
        val message = if (checked) 
            LicenceManager.getLicenceStatusText(activity)
        else
            "Could not reach the server. Check your internet."
        android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show()
    }
