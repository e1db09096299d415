package app.media

import android.view.View
import com.renvatra.capcutapp.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the saved projects off the main thread, then refreshes the list,
 * the empty view and the title.
 */
private class ProjectsLoader(private val activity: HomeActivity) {
    suspend fun load() {
        activity.items = withContext(
            Dispatchers.IO,
            LoadProjectsTask(activity),
        ) as List<CapcutItem>
        // The adapter reads activity.items, so it is notified only after the new list is assigned.
        activity.adapter.notifyDataSetChanged()
        activity.empty.visibility =
            if (activity.items.isEmpty()) View.VISIBLE else View.GONE
        // The count appears only when non-empty, e.g. three items give "Projects (3)".
        activity.title.text = if (activity.items.isEmpty()) {
            "Projects"
        } else {
            "Projects (" + activity.items.size + ")"
        }
    }
}
