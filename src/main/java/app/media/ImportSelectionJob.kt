package app.media

import android.net.Uri

import com.renvatra.capcutapp.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

suspend fun importSelectionJob(activity: MainActivity, uris: List<Uri>) {
        // Read the selected items off the main thread (UriLoader runs as the withContext block).
        @Suppress("UNCHECKED_CAST")
        val clips = withContext(Dispatchers.IO, UriLoader(activity, uris, null) as suspend CoroutineScope.() -> List<Clip>)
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
        activity.pushUndo(activity.takeSnapshot())
        // Captured before addAll: the index of the first new clip, from where the timeline is
        // refreshed.
        val insertAt = activity.clips.size
        activity.clips.addAll(clips)
        activity.refreshTimeline(activity.computeTimelineStart(insertAt))
}

/** The import as a task object that Java launches: it runs importSelectionJob with the picked uris. */
class ImportSelectionJob(
    private val activity: MainActivity,
    private val uris: List<Uri>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = importSelectionJob(activity, uris)
}
