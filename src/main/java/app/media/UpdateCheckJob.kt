package app.media

import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateCheckJob(
    activity: MainActivity
) {

    val ctx = activity.applicationContext

    // Any failure becomes message text, so the user always gets a message.
    val msg = try {

        withContext(Dispatchers.IO) {
            updateYtDlp(ctx)
        }

    } catch (e: Exception) {
        "Update failed: ${e.message}"
    }

    // Runs back on the caller's dispatcher once the IO work is done.
    activity.showMessage(msg)
}
