package app.media

import androidx.lifecycle.lifecycleScope
import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Projects open in an editor, by project id. A download for an open project is added to that
 * editor's timeline instead of its project file (the editor's autosave would overwrite the file).
 */
object ActiveJobs {
    @JvmField
    val running = ConcurrentHashMap<String, MainActivity>()

    /** Called by the editor when it shows the project. */
    @JvmStatic
    fun register(projectId: String, activity: MainActivity) {
        running[projectId] = activity
    }

    /** Called by the editor when it closes; a newer editor of the same project stays. */
    @JvmStatic
    fun unregister(projectId: String, activity: MainActivity) {
        running.remove(projectId, activity)
    }

    /** Hands a finished download to the editor that has its project open. */
    @JvmStatic
    fun addToOpenEditor(projectId: String, job: PendingDownload) {
        val activity = running[projectId] ?: return
        activity.lifecycleScope.launch { addDownloadToTimelineCoroutine(job, activity) }
    }
}
