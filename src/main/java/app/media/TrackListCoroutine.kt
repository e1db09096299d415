/*
 * Loads audio tracks on the IO dispatcher and stores them in activity.tracks. It then refreshes
 * the list back on the calling context, so the refresh sees the new tracks.
 */
package app.media

import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

private suspend fun trackListCoroutine(activity: MainActivity) {
        activity.tracks = withContext(Dispatchers.IO) {
            audioTrackLoader(activity)
        }
        activity.refreshTrackList()
    }

/** AudioTrackLoader's body runs without suspending: the device's tracks, newest first. */
@Suppress("UNCHECKED_CAST")
internal fun audioTrackLoader(activity: MainActivity): ArrayList<Track> =
    AudioTrackLoader(activity, null).invokeSuspend(Unit) as ArrayList<Track>

/** The device-audio job as Java launches it: `new TrackListCoroutine(activity, null)`. */
class TrackListCoroutine(val activity: MainActivity, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = trackListCoroutine(activity)
}
