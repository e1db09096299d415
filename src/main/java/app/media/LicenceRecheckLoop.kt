package app.media

import android.content.Context
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Re-checks the licence every 6 hours, or whenever no licence is stored. App launches it in
 * App.appScope as a coroutine block: new LicenceRecheckLoop(context, null).
 */
class LicenceRecheckLoop(private val context: Context, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // This never returns; only cancelling the coroutine stops it.
    while (true) {
        // Re-check at most every 6 hours.
        val now = System.currentTimeMillis()
        val last = context.applicationContext
            .getSharedPreferences("licence", Context.MODE_PRIVATE)
            .getLong("last_check", 0L)
        // A missing "last_check" reads as 0, so the first pass always checks.
        if (now - last >= 6 * 60 * 60 * 1000L || LicenceManager.readStoredLicence(context) == null) {
            val ok = LicenceManager.checkLicenceRemote(context)
            if (!ok) { delay(10 * 60 * 1000L); continue } // retry sooner if it failed
        }
        delay(30 * 60 * 1000L) // otherwise check again in 30 min
    }
}
}
