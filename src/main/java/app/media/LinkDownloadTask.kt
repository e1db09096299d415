/*
 * Waits briefly, reads the link's metadata on the IO dispatcher, fills the shared import panel
 * with title, subtitle and duration, then loads the thumbnail and hides the checking row. Every
 * failure also hides that row and picks one of three messages: the add-on prompt for
 * DownloadIoException, a sign-in prompt when CookieFiles names a login platform, or the last line
 * of the error. Cancellation is rethrown so a cancelled task leaves the views alone.
 */
package app.media

import android.graphics.Bitmap
import android.view.View
import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

/**
 * Fetches link metadata + downloads the thumbnail off the main thread, then
 * updates the shared [holder]'s views via the injected [activity]. LinkWatcher launches it as a
 * block; the continuation argument of its Java call is not used.
 */
class LinkDownloadTask(
    private val activity: MainActivity,
    private val url: String,
    private val holder: LinkImportPanel,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // If the coroutine is cancelled during this wait, delay throws and no fetch starts.
        delay(700)
        try {
            val info = withContext(
                Dispatchers.IO,
                LinkMetadataFetch(activity, url),
            ) as LinkInfo
            holder.statusLabel.text = info.title
            // Blank parts are dropped before joining, so site "A" with uploader "" gives "A", and
            // "A" with "B" gives "A • B".
            val subtitle = listOf(info.site, info.uploader)
                .filter { !it.isBlank() }
                .joinToString(" • ")
            holder.urlText.text = subtitle
            val duration = info.durationSec
            // A zero or negative duration leaves the preview title as it was; 95 seconds becomes
            // 95000 ms for formatDuration.
            if (duration > 0) {
                holder.previewTitle.text =
                    MainActivity.formatDuration(duration * 1000L)
                holder.previewTitle.visibility = View.VISIBLE
            }
            val thumbUrl = info.thumbnailUrl
            // With no thumbnail URL the second fetch is skipped, and a null bitmap keeps whatever
            // image the preview already shows.
            val bitmap = if (thumbUrl == null) null else (withContext(
                Dispatchers.IO,
                ThumbnailFetch(thumbUrl),
            ) as Bitmap?)
            holder.checkingRow.visibility = View.GONE
            if (bitmap != null) holder.previewImage.setImageBitmap(bitmap)
        } catch (e: CancellationException) {
            // Rethrown so cancellation reaches the caller instead of being reported as an
            // unreadable link by the generic handler below.
            throw e
        } catch (e: DownloadIoException) {
            holder.checkingRow.visibility = View.GONE
            holder.statusLabel.text = "Link downloads need the free add-on"
            holder.urlText.text = "Download the Link downloader add-on (29 MB)"
        } catch (e: Exception) {
            holder.checkingRow.visibility = View.GONE
            // A non-null result means sign-in is needed; any value other than "youtube" is shown
            // as Instagram, and the method returns before the generic message.
            val login = CookieFiles.detectLoginPlatform(url, e.message)
            if (login != null) {
                holder.statusLabel.text = "Sign in needed"
                holder.urlText.text = "Tap \"Sign in to " +
                    (if (login == "youtube") "YouTube" else "Instagram") +
                    "\" below, then try again"
                return
            }
            holder.statusLabel.text = "Couldn't read this link"
            // Last non-blank line of the error message, shortened.
            val lastLine = (e.message ?: "").lineSequence()
                .lastOrNull { !it.isBlank() }
            // A null or all-blank message leaves the URL line empty; otherwise at most 120
            // characters are shown.
            holder.urlText.text =
                if (lastLine != null) lastLine.take(120) else ""
        }
    }
}
