package app.media

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reloadAddOnsCoroutine(presenter: HomePresenter) {
    // Add-ons are refreshed on IO. The list then reloads on the caller's dispatcher.
    withContext(Dispatchers.IO) { refreshAddOns(presenter) }
    presenter.startLoading()
}
