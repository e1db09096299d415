/*
 * Waits for the startup job; if it succeeded and no hint was shown, shows a status that depends on
 * whether the downloader add-on is installed.
 */
package app.media

import com.renvatra.capcutapp.App
import com.renvatra.capcutapp.MainActivity

suspend fun showDownloaderHintCoroutine(activity: MainActivity) {
    val ok = App.startupJob.await()
    if (!activity.hintShown && ok) {
        activity.showStatus(
            if (AddOnInstaller.isInstalled(activity, AddonType.DOWNLOADER))
                "Ready. Paste a link and tap Download."
            else
                "Link downloads use the free Link downloader add-on (one-time 29 MB download)."
        )
    }
}
