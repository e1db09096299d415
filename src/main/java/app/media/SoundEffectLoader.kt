package app.media

import android.net.Uri
import android.util.Log
import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Prepares the selected sound effect off the main thread and adds it to the
 * project. The prepared result holds the clip's uri and its duration. Java launches it as a
 * coroutine body: new SoundEffectLoader(activity, name, null).
 */
internal class SoundEffectLoader(private val activity: MainActivity, private val soundName: String, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
override suspend fun invoke(scope: CoroutineScope) {
    try {
        // Preparing the clip runs on the IO dispatcher so it stays off the main thread.
        val converted = withContext(Dispatchers.IO) {
            (SoundEffectCacher(activity, soundName, null) as suspend CoroutineScope.() -> Pair<Uri?, Long>)(this)
        }
        val soundUri = converted.first
        val soundDurationMs = converted.second
        // A non-positive duration marks a failed preparation, so the uri is never used then.
        if (soundDurationMs <= 0L) {
            activity.showMessage("Could not create the sound")
            return
        }
        if (activity.addSoundEffect(soundUri!!, soundName, soundDurationMs, true)) {
            // Close the bottom sheet once the effect has been added.
            activity.sfxSheet.dismiss()
        }
    } catch (e: Exception) {
        // This also catches the exception thrown when the uri is null.
        Log.e("CapcutApp", "SFX failed", e)
        val msg = "Sound effect failed: ${e.message}"
        activity.showMessage(msg)
    }
}
}
