package app.media

import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * The update as the block that the editor launches (MainActivityClickListener); the continuation
 * argument of the Java call is not used.
 */
class UpdateCheckJob(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = updateCheckJob(activity)
}

internal suspend fun updateCheckJob(
    activity: MainActivity
) {

    val ctx = activity.applicationContext

    // Any failure becomes message text, so the user always gets a message.
    val msg = try {

        withContext(Dispatchers.IO) {
            updateYtDlpCoroutine(ctx)
        }

    } catch (e: Exception) {
        "Update failed: ${e.message}"
    }

    // Runs back on the caller's dispatcher once the IO work is done.
    activity.showMessage(msg)
}
