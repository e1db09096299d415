/*
 * Loads audio tracks on the IO dispatcher and stores them in activity.tracks. It then refreshes
 * the list back on the calling context, so the refresh sees the new tracks.
 */
package app.media

import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun trackListCoroutine(activity: MainActivity) {
        activity.tracks = withContext(Dispatchers.IO) {
            audioTrackLoader(activity)
        }
        activity.refreshTrackList()
    }
