/*
 * Rebuilds the storage panel. It first computes five byte counts on IO, then clears the container.
 * It adds one card for each AddonType, then three storage rows and a footer. A card's button
 * either confirms and deletes its add-on or installs it with live progress. Both paths end in
 * panel.startLoading(), which rebuilds this list so statuses and sizes change. A storage row gets
 * a Clear button only when its size is above zero, and the button forwards to
 * panel.clickDialogAction with 0, 1 or 2.
 */
package app.media

import android.Manifest
import android.content.Context
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.renvatra.capcutapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun buildAddOnsListCoroutine(panel: StoragePanel) {
    val activity = panel.activity
    val appCtx = activity.applicationContext
    // Sizes in bytes: downloader add-on, vocal add-on, temporary files, link downloads, vocal results
    val sizes = withContext(Dispatchers.IO) { calculateSizes(appCtx, panel) }
    // Views are cleared only after the sizes arrive, so the old list stays on screen while IO
    // runs.
    panel.container.removeAllViews()
    // The usage suffix is added only when the two add-on sizes sum above zero; with 0 and 0 the
    // header is plain "ADD-ONS".
    val addOnBytes = sizes[0] + sizes[1]
    panel.addHeader("ADD-ONS" + if (addOnBytes > 0)
        StringUtils.joinParts("  •  ", panel.formatSize(addOnBytes), " used") else "")
    for (addOn in AddonType.values()) {
        // installed is read once, when the card is built, and the click action below captures it.
        // The button keeps its meaning until the panel is rebuilt.
        val installed = AddOnInstaller.isInstalled(appCtx, addOn)
        // This when is used as a value, so a new AddonType will not compile until it gets a branch
        // here.
        val (emoji, desc) = when (addOn) {
            AddonType.DOWNLOADER -> Pair("⬇", "Download videos or music from Instagram, YouTube and TikTok links.")
            AddonType.OFFLINE_AI -> Pair("🎤", "Keep only the vocals, or remove them, on your phone without internet.")
        }
        // DOWNLOADER shows sizes[0] and every other add-on shows sizes[1].
        val size = if (addOn == AddonType.DOWNLOADER) sizes[0] else sizes[1]
        val status = if (installed) StringUtils.format("✓ Downloaded • ", panel.formatSize(size))
        else "Not downloaded • " + addOn.sizeMb + " MB"
        val button = if (installed) "Delete" else "Download"
        val action: () -> Unit = {
            if (installed) {
                AlertDialog.Builder(activity)
                    .setTitle("Delete " + addOn.label + "?")
                    .setMessage("This removes the downloaded add-on from your phone. You can download it again any time.")
                    .setNegativeButton("CANCEL", null)
                    .setPositiveButton("DELETE") { _, _ ->
                        AddOnInstaller.delete(appCtx, addOn)
                        panel.startLoading()
                    }
                    .show()
            } else {
                // On API 33 and above, a missing notification permission is requested. The
                // download starts right away without waiting for the answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    activity.notifPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
                activity.showProgress("Downloading " + addOn.label + "…", addOn.sizeMb.toString() + " MB • keep the app open")
                // The progress callback is posted through runOnUiThread because it touches views
                // and may be called off the main thread.
                activity.launchMain {
                    try {
                        AddOnInstaller.install(appCtx, addOn) {
                            activity.runOnUiThread {
                                activity.updateProgress(activity.formatMb(it.downloadedBytes) + " MB downloaded", it.percent)
                            }
                        }
                        // These steps run only after install returns without throwing.
                        activity.dismissProgress()
                        panel.startLoading()
                        activity.showMessage(addOn.label + " is ready.")
                    } catch (e: Exception) {
                        // Cancellation is rethrown, so a cancelled coroutine is not reported as a
                        // failed download.
                        if (e is kotlinx.coroutines.CancellationException) throw e
                        activity.dismissProgress()
                        activity.showMessage("Download failed: " + StringUtils.suffix(e.message, ". Check the connection and try again."))
                    }
                }
            }
        }
        val card = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_surface)
            setPadding(panel.toPx(16), panel.toPx(14), panel.toPx(16), panel.toPx(12))
            addView(TextView(activity).apply {
                text = emoji + "  " + addOn.label; textSize = 16f; setTextColor(Color.WHITE)
                setTypeface(typeface, Typeface.BOLD)
            })
            addView(TextView(activity).apply {
                text = desc; textSize = 13f; setTextColor(0xFF9A9AA0.toInt())
                setPadding(0, panel.toPx(4), 0, panel.toPx(8))
            })
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                addView(TextView(activity).apply {
                    text = status; textSize = 13f
                    setTextColor(if (installed) 0xFF2EE6C9.toInt() else 0xFFCCCCCC.toInt())
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                // The ContextThemeWrapper applies the button style. Minimum width and vertical
                // insets are then zeroed so the button fits the compact row.
                addView(MaterialButton(ContextThemeWrapper(activity, R.style.Widget_Creativity_Button), null).apply {
                    text = button; textSize = 13f; minWidth = 0; insetTop = 0; insetBottom = 0
                    setOnClickListener { action() }
                })
            })
        }
        panel.container.addView(card, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = panel.toPx(10)
        })
    }
    panel.addHeader("STORAGE")
    val temp = sizes[2]; val dl = sizes[3]; val vocals = sizes[4]
    // When a size is 0 both label and action are null, so the row has no button; for example, with
    // temp at 0 nothing can be cleared.
    panel.addRow("Temporary files", StringUtils.suffix(panel.formatSize(temp), " • thumbnails and export leftovers"),
        if (temp > 0) "Clear" else null, if (temp > 0) Runnable { panel.clickDialogAction(0) } else null)
    panel.addRow("Downloaded from links", StringUtils.suffix(panel.formatSize(dl), " • used by your projects"),
        if (dl > 0) "Clear" else null, if (dl > 0) Runnable { panel.clickDialogAction(1) } else null)
    panel.addRow("AI vocal results", StringUtils.suffix(panel.formatSize(vocals), " • used by your projects"),
        if (vocals > 0) "Clear" else null, if (vocals > 0) Runnable { panel.clickDialogAction(2) } else null)
    panel.container.addView(TextView(activity).apply {
        text = "Your projects and exported videos are never deleted from here."
        textSize = 12f; setTextColor(0xFF8E8E93.toInt()); gravity = Gravity.CENTER
        setPadding(0, panel.toPx(8), 0, 0)
    })
}

// The five sizes, in the order above: CacheSizeCalculator's body, run on the caller's (IO) thread.
@Suppress("UNCHECKED_CAST")
private fun calculateSizes(context: Context, panel: StoragePanel): List<Long> =
    CacheSizeCalculator(context, panel, null).invokeSuspend(Unit) as List<Long>
