package app.media

import android.net.Uri

import com.renvatra.capcutapp.MainActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ImportSelectionJob(activity: MainActivity, uris: List<Uri>) {
        // Read the selected items off the main thread.
        val clips = withContext(Dispatchers.IO) { buildCopiedClips(activity, uris) }
        // Clears the status chip even when nothing was read.
        activity.statusChip.text = ""
        if (clips.isEmpty()) {
            activity.showMessage("Could not read the selected item(s)")
            return
        }
        if (clips.any { it.isImage }) {
            activity.showMessage("Photos are added as 3 s clips. Drag their handles to make them longer.")
        }
        // The undo snapshot is taken before the timeline changes, so undo restores the previous
        // clips.
        activity.pushUndo(activity.snapshot())
        // Captured before addAll: the index of the first new clip, from where the timeline is
        // refreshed.
        val insertAt = activity.timelineClips.size
        activity.timelineClips.addAll(clips)
        activity.refreshTimeline(activity.clipStart(insertAt))
}
