package app.media

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reloadAddOnsCoroutine(panel: StoragePanel) {
    // Add-ons are refreshed on IO. The list then reloads on the caller's dispatcher.
    withContext(Dispatchers.IO) { refreshAddOns(panel) }
    panel.startLoading()
}

// Reads the add-on state again from the files on the phone (isInstalled also refreshes
// AddOnInstaller.installed).
private fun refreshAddOns(panel: StoragePanel) {
    AddOnInstaller.isInstalled(panel.activity.applicationContext, AddonType.DOWNLOADER)
}
