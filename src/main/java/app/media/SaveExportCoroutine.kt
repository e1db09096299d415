/*
 * Saves an exported file to the shared media store on IO, then updates the export dialog. On
 * success it puts the saved URI in result, shows where the file went and reveals the save and
 * share buttons. It also starts a looping ExoPlayer preview, kept in player. Audio saves pass
 * displayName and suffix refs that the helper may rewrite, and report progress as a ratio. Any
 * exception shows the error text and turns the close button into "Close".
 */
package app.media

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref

suspend fun saveExportCoroutine(title: String, result: Ref.ObjectRef<Any?>, status: TextView, detail: TextView, audio: Boolean, saveButton: Button, shareButton: Button, closeButton: Button, progress: LinearProgressIndicator, progressText: TextView, playerView: PlayerView, activity: MainActivity, player: Ref.ObjectRef<Any?>, outputFile: File, outputName: String, saveError: Ref.ObjectRef<Any?>) {
    // Both refs start as the title and an empty suffix. The audio save may change them, and the
    // detail text reads them back afterwards.
    val displayName = Ref.ObjectRef<String?>().also { it.element = title }
    val suffix = Ref.ObjectRef<String?>().also { it.element = "" }
    try {
        val (saved, dims) = withContext(Dispatchers.IO) {
            if (!audio) MediaHelper.saveToMediaStore(activity, outputFile, outputName, saveError)
            else MediaHelper.saveAudioToMediaStore(activity, outputFile, title, displayName, suffix, saveError) { ratio ->
                activity.runOnUiThread {
                    // The ratio is scaled and rounded, so 0.426 shows "43% saved on your phone".
                    detail.text = Math.round(ratio * 100f).toString() + "% saved on your phone"
                }
            }
        }
        result.element = saved
        status.text = "Saved ✓"
        detail.text = if (audio) "Music/CreativityPro/" + displayName.element + suffix.element
        else "Movies/CreativityPro/" + title + "\nFinal resolution: " + dims!!.first + "×" + dims.second
        saveButton.visibility = View.VISIBLE
        shareButton.visibility = View.VISIBLE
        closeButton.text = "Done"
        activity.hideLoading()
        progress.visibility = View.GONE
        progressText.visibility = View.GONE
        playerView.visibility = View.VISIBLE
        val exo = ExoPlayer.Builder(activity).build()
        // The player goes into the shared ref so code holding that ref can reach it after this
        // function returns.
        player.element = exo
        playerView.player = exo
        exo.setMediaItem(MediaItem.fromUri(saved!!))
        // The preview loops the saved file endlessly.
        exo.repeatMode = Player.REPEAT_MODE_ONE
        exo.prepare(); exo.play()
    } catch (e: Exception) {
        Log.e("CapcutApp", "Save failed", e)
        status.text = "Saving failed"
        detail.text = e.message ?: e.toString()
        closeButton.text = "Close"
        activity.hideLoading()
    }
}
