package app.media

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reloadAddOnsCoroutine(presenter: StoragePanel) {
    // Add-ons are refreshed on IO. The list then reloads on the caller's dispatcher.
    withContext(Dispatchers.IO) { refreshAddOns(presenter) }
    presenter.startLoading()
}

// Reads the add-on state again from the files on the phone (isInstalled also refreshes
// AddOnInstaller.installed).
private fun refreshAddOns(presenter: StoragePanel) {
    AddOnInstaller.isInstalled(presenter.activity.applicationContext, AddonType.DOWNLOADER)
}
