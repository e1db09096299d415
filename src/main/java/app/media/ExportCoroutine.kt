/*
 * Prepares and starts an export of the timeline clips. It reads frame rate and thumbnail from the
 * first non-image clip on the IO dispatcher and makes sure a 64×64 black PNG exists in the cache.
 * It then picks video or audio output from the format chips, builds the composition through
 * MediaHelper and hands it to activity.startExport with a bitrate and label per format. A
 * composition error is shown through showError and ends the export.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.renvatra.capcutapp.MainActivity
import com.renvatra.capcutapp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.Continuation

private suspend fun exportCoroutine(items: java.util.ArrayList<Clip>, activity: MainActivity, w: Int, h: Int, layers: java.util.ArrayList<Any>) {
        // First clip that is not an image, or null.
        val firstVideo = items.firstOrNull { !it.isImage }
        // firstVideo is null when every clip is an image, and it is passed to
        // ThumbnailFrameRateTask as is (the task object runs as the withContext block).
        val (sourceFrameRate, transparentImage) = withContext(Dispatchers.IO,
            ThumbnailFrameRateTask(firstVideo, activity, null) as suspend CoroutineScope.() -> Pair<Int, Uri>)
        
        val blackFile = File(activity.applicationContext.cacheDir, "black_64.png")
        // The black PNG is reused across exports and rewritten only if it is missing or
        // zero-length.
        if (!blackFile.exists() || blackFile.length() == 0L) {
            val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.BLACK)
            FileOutputStream(blackFile).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            bitmap.recycle()
        }
        val blackImage = Uri.fromFile(blackFile)
        // backgroundMs is 0 for an image source, otherwise the timeline's full length in milliseconds.
        val backgroundMs = if (activity.isImageSource) 0L else activity.timeline.getTotalDurationMs()

        val audioFormat = when (activity.formatGroup.checkedChipId) {
            R.id.formatM4a -> "m4a"
            R.id.formatMp3 -> "mp3"
            else -> null
        }
        // Audio formats shrink the frame so the longer side is 320 and the shorter side is scaled
        // by the same ratio, rounded down to even and at least 2. For example, 1920×1080 gives
        // 320×180, 1080×1920 gives 180×320, and 1000×3 gives 0, raised to 2, so 320×2.
        val outSize: Pair<Int, Int> = when (audioFormat) {
            null -> Pair(w, h)
            else -> { val long = 320; val short = run {
                val s = if (w >= h) h * long / w else w * long / h; val even = s / 2 * 2
                if (even < 2) 2 else even
            }
                if (w >= h) Pair(long, short) else Pair(short, long)
            }
        }
        val composition = try {
            MediaHelper.buildTimelineComposition(
                items, outSize.first, outSize.second, activity.frameRate,
                activity.muteAudio, layers,
                sourceFrameRate, transparentImage,
                backgroundMs,
                blackImage
            )
        } catch (e: Exception) {
            activity.showError("Cannot export: " + e.message); return
        }
        // The user's export name is passed to fileBaseName with a timestamped default.
        val base = MainActivity.fileNameOrDefault(activity.exportName.text?.toString(), "CreativityPro_" + MainActivity.timestampSuffix())
        when (audioFormat) {
            null -> {
                val minSide = Math.min(w, h)
                // Bitrate steps with the shorter side: 1080 or less gives 16 Mbps, up to 1440
                // gives 30 Mbps, and larger gives 50 Mbps. For example, 3840×2160 has a short side
                // of 2160, so it gets 50 Mbps.
                val bitrate = if (minSide <= 1080) 16_000_000 else if (minSide <= 1440) 30_000_000 else 50_000_000
                activity.startExport(composition, base + ".mp4",
                    bitrate, false, "${w}×${h}", null)
            }
            "m4a", "mp3" -> activity.startExport(composition, base + ".mp4",
                400_000, false, "audio", audioFormat)
        }
    }

/**
 * The export as a task object that Java launches (MainActivityClickListener's Export button):
 * it runs exportCoroutine with the clips, the activity, the output size and the layers.
 */
class ExportCoroutine(
    private val items: java.util.ArrayList<Clip>,
    private val activity: MainActivity,
    private val w: Int,
    private val h: Int,
    private val layers: java.util.ArrayList<Any>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = exportCoroutine(items, activity, w, h, layers)
}
