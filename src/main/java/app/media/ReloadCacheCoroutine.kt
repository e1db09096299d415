package app.media

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun reloadCacheCoroutine(panel: StoragePanel) {
    // Clearing runs on IO. Loading then restarts on the caller's dispatcher.
    withContext(Dispatchers.IO) { clearCache(panel) }
    panel.startLoading()
}

// Deletes the temporary files: CacheClearer's body.
private fun clearCache(panel: StoragePanel) {
    CacheClearer(panel, null).invokeSuspend(Unit)
}

/**
 * Runs one of the storage clear tasks (CacheClearer, ProcessedFilesDeleter, DownloadsClearer) on
 * IO in the home screen's scope, then rebuilds the panel so the new sizes show.
 */
fun clearThenReload(panel: StoragePanel, task: suspend CoroutineScope.() -> Any?) {
    panel.activity.lifecycleScope.launch {
        withContext(Dispatchers.IO, task)
        panel.startLoading()
    }
}
