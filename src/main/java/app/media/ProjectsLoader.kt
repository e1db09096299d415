package app.media

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import com.renvatra.capcutapp.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the saved projects off the main thread, then refreshes the list,
 * the empty view and the title.
 */
class ProjectsLoader(private val activity: HomeActivity, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    // HomeActivity.loadItems launches this object as the coroutine block.
    override suspend fun invoke(scope: CoroutineScope) = load()

    suspend fun load() {
        activity.items = withContext(
            Dispatchers.IO,
            { LoadProjectsTask(activity, null).invokeSuspend(Unit) },
        ) as List<ProjectSummary>
        // The adapter reads activity.items, so it is notified only after the new list is assigned.
        activity.adapter.notifyDataSetChanged()
        activity.emptyText.visibility =
            if (activity.items.isEmpty()) View.VISIBLE else View.GONE
        // The count appears only when non-empty, e.g. three items give "Projects (3)".
        activity.footerText.text = if (activity.items.isEmpty()) {
            "Projects"
        } else {
            "Projects (" + activity.items.size + ")"
        }
    }
}
