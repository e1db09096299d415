package app.media

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.renvatra.capcutapp.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// The home screen helpers that the add-on cards call on the activity (buildAddOnsListCoroutine).
// Their state lives in the screen's StoragePanel, made in HomeActivity.onCreate.

private val HomeActivity.panel: StoragePanel
    get() = StoragePanel.of(this) ?: throw IllegalStateException("No storage panel for this screen")

val HomeActivity.notifPermissionLauncher: ActivityResultLauncher<String>
    get() = panel.notifPermissionLauncher

fun HomeActivity.showProgress(title: String, subtitle: String) = panel.showProgress(title, subtitle)

fun HomeActivity.updateProgress(text: String, percent: Int) = panel.updateProgress(text, percent)

fun HomeActivity.dismissProgress() = panel.dismissProgress()

fun HomeActivity.formatMb(bytes: Long): String = panel.formatMb(bytes)

fun HomeActivity.showMessage(text: String) = panel.showMessage(text)

/** Runs block on the main thread, tied to the screen's lifecycle. */
fun HomeActivity.launchMain(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(block = block)
