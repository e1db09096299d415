/*
 * Ensures the add-on is installed, then updates yt-dlp from the stable channel while holding
 * CookieFiles.mutex. Returns the status and the new version.
 */
package app.media

import android.content.Context
import com.yausername.youtubedl_android.YoutubeDL
import kotlinx.coroutines.sync.withLock

suspend fun updateYtDlpCoroutine(context: Context): String? {
    AddOnInstaller.ensureInstalled(context)
    return CookieFiles.mutex.withLock {
        val status = YoutubeDL.getInstance().updateYoutubeDL(context, YoutubeDL.UpdateChannel._STABLE)
        "yt-dlp: " + status + " — version " + YoutubeDL.getInstance().version(context)
    }
}
