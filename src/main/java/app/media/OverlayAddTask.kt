package app.media

import android.net.Uri
import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Adds the video or photo picked with the overlay picker (MainCallbacks 7) as an overlay at the
 * playhead; launched from Java. The editor's addOverlays reads the file off the main thread and
 * places it on a free overlay lane with undo.
 */
class OverlayAddTask(
    private val activity: MainActivity,
    private val uris: List<Uri>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (uris.isNotEmpty()) {
            activity.addOverlays(uris)
        }
    }
}
