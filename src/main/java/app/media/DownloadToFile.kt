package app.media

import android.content.Context
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Downloads the link with yt-dlp into the app's external "downloads" folder and returns the file:
 * an .m4a for AUDIO, otherwise an .mp4 of at most the chosen height. One download runs at a time
 * (the others stay "Waiting in line…"); the yt-dlp update holds the same lock. The process runs
 * under processId, so DownloadJobs.cancelJob can kill it.
 */
internal suspend fun downloadToFile(
    context: Context,
    url: String,
    quality: ExportResolution,
    processId: String,
    progress: (Float, Long, String) -> Unit
): File {
    val appContext = context.applicationContext
    // Also sets up yt-dlp and ffmpeg once (YtDlpInitializer).
    AddOnInstaller.ensureInstalled(appContext)
    return CookieFiles.mutex.withLock {
        val downloads = appContext.getExternalFilesDir("downloads") ?: File(appContext.filesDir, "downloads")
        // Each job writes into its own folder first, so its file is found without guessing the name.
        val work = File(downloads, processId)
        work.deleteRecursively()
        work.mkdirs()
        val request = YoutubeDLRequest(url)
        request.addOption("--no-playlist")
        request.addOption("--newline")
        request.addOption("--no-mtime")
        request.addOption("-o", File(work, "%(title).80B.%(ext)s").absolutePath)
        if (quality.isAudio) {
            request.addOption("-f", "bestaudio[ext=m4a]/bestaudio/best")
            request.addOption("-x")
            request.addOption("--audio-format", "m4a")
        } else {
            val height = quality.pixelHeight
            request.addOption("-f", "bv*[height<=?$height]+ba/b[height<=?$height]/b")
            request.addOption("-S", "ext:mp4:m4a")
            request.addOption("--merge-output-format", "mp4")
        }
        // Signed-in sites get the WebView's cookies; the file is removed after the run.
        val cookies = CookieFiles.cookieFileFor(appContext, url)
        if (cookies != null) request.addOption("--cookies", cookies.absolutePath)
        try {
            YoutubeDL.getInstance().execute(request, processId, progress)
        } catch (e: YoutubeDL.CanceledException) {
            // The process was killed by a cancel: this is a cancellation, not a failure.
            work.deleteRecursively()
            throw CancellationException("Download cancelled")
        } finally {
            cookies?.delete()
        }
        val result = work.listFiles()
            ?.filter { it.isFile && !it.name.endsWith(".part") && !it.name.endsWith(".ytdl") }
            ?.maxByOrNull { it.length() }
            ?: throw IOException("yt-dlp wrote no file")
        // Moved next to the other downloads under a free name.
        var target = File(downloads, result.name)
        var n = 1
        while (target.exists()) {
            target = File(downloads, "${result.nameWithoutExtension} ($n).${result.extension}")
            n++
        }
        if (!result.renameTo(target)) throw IOException("Cannot move ${result.name}")
        work.deleteRecursively()
        target
    }
}
