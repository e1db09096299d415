package app.media

import android.content.Context
import android.util.Log
import com.renvatra.capcutapp.App
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * App start: sets up yt-dlp and ffmpeg (YtDlpInitializer, through AddOnInstaller.ensureInstalled)
 * when the downloader add-on is there. App.startupJob completes when this is over: true, also when
 * the add-on is missing (the editor's hint then offers it), false when the set-up failed.
 */
fun startDownloader(context: Context): Job = App.appScope.launch {
    val ok = try {
        if (AddOnInstaller.isInstalled(context, AddonType.DOWNLOADER)) {
            AddOnInstaller.ensureInstalled(context)
        }
        true
    } catch (e: Exception) {
        Log.e("DownloadJobs", "downloader start failed", e)
        false
    }
    App.startupJob.complete(ok)
}
