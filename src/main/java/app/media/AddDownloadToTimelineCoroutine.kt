/*
 * Adds a finished download to the editor. Audio becomes a music track, and a recent-track entry is
 * saved only when adding it returns true. Anything else is loaded as a clip and appended to the
 * timeline. Probing and loading run on Dispatchers.IO. Any exception is logged, the progress is
 * dismissed and a failure message is shown.
 */
package app.media

import android.net.Uri
import android.util.Log
import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addDownloadToTimelineCoroutine(pending: PendingDownload, activity: MainActivity) {
    val title = pending.title

    val file = pending.file
    val uri = Uri.fromFile(file)
    try {
        if (pending.quality.isAudio) {
            val dur = withContext(Dispatchers.IO) { activity.probeDuration(uri) }
            if (activity.addMusicTrack(uri, file.name, dur, false)) {
                MediaHelper.addRecentTrack(
                    activity.applicationContext, Track(uri, file.nameWithoutExtension, "", dur)
                )
            }
            activity.showMessage("✓ Music added: $title")
        } else {
            val clip = withContext(Dispatchers.IO) { activity.loadClip(uri) }
            activity.dismissProgress()
            // The size is read before the add, so it is the new clip's index: with 3 clips idx is
            // 3, and the timeline refreshes from that clip's start.
            val idx = activity.clips.size
            activity.clips.add(clip)
            activity.refreshTimeline(activity.computeTimelineStart(idx))
            activity.showMessage("✓ Video added: $title")
        }
        activity.showStatus("Added to the timeline: ${file.name}")
    } catch (e: Exception) {
        Log.e("CapcutApp", "add download failed", e)
        activity.dismissProgress()
        activity.showMessage("Could not add: $title")
    }
}
