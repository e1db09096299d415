package app.media

import android.content.Context
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runInterruptible
import org.json.JSONObject
import java.io.IOException

/**
 * The link preview's IO block: yt-dlp reads the link's metadata (--dump-json) and it becomes a
 * LinkInfo. Throws DownloadIoException while the downloader add-on is missing, and yt-dlp's error
 * (which names a needed login) when the site refuses. A cancelled preview kills the process.
 */
class LinkMetadataFetch(
    private val context: Context,
    private val url: String,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val appContext = context.applicationContext
        // Also sets up yt-dlp once (YtDlpInitializer).
        AddOnInstaller.ensureInstalled(appContext)
        val request = YoutubeDLRequest(url)
        request.addOption("--dump-json")
        request.addOption("--no-playlist")
        request.addOption("--skip-download")
        val cookies = CookieFiles.cookieFileFor(appContext, url)
        if (cookies != null) request.addOption("--cookies", cookies.absolutePath)
        val out = try {
            runInterruptible { YoutubeDL.getInstance().execute(request, null, null).out }
        } finally {
            cookies?.delete()
        }
        // Warnings may come before the JSON line.
        val line = out.lines().lastOrNull { it.trimStart().startsWith("{") }
            ?: throw IOException("yt-dlp gave no details for this link")
        val json = JSONObject(line)
        val duration = json.optDouble("duration", 0.0)
        return LinkInfo(
            json.optString("title", url),
            json.optString("thumbnail").ifBlank { null },
            if (duration.isNaN()) 0 else duration.toInt(),
            json.optString("uploader").ifBlank { json.optString("channel") },
            json.optString("extractor_key"),
        )
    }
}
