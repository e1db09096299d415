package app.media

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reloadCacheCoroutine(presenter: HomePresenter) {
    // Clearing runs on IO. Loading then restarts on the caller's dispatcher.
    withContext(Dispatchers.IO) { clearCache(presenter) }
    presenter.startLoading()
}
