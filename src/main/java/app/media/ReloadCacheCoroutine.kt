package app.media

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun reloadCacheCoroutine(presenter: StoragePanel) {
    // Clearing runs on IO. Loading then restarts on the caller's dispatcher.
    withContext(Dispatchers.IO) { clearCache(presenter) }
    presenter.startLoading()
}

// Deletes the temporary files: CacheClearer's body.
private fun clearCache(presenter: StoragePanel) {
    CacheClearer(presenter, null).invokeSuspend(Unit)
}

/**
 * Runs one of the storage clear tasks (CacheClearer, ProcessedFilesDeleter, DownloadsClearer) on
 * IO in the home screen's scope, then rebuilds the panel so the new sizes show.
 */
fun clearThenReload(presenter: StoragePanel, task: suspend CoroutineScope.() -> Any?) {
    presenter.activity.lifecycleScope.launch {
        withContext(Dispatchers.IO, task)
        presenter.startLoading()
    }
}
