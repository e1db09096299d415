package app.media

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun mediaListLoader(
    sheet: MediaPickerSheet
) {

    val (all, filtered) =
        withContext(Dispatchers.IO) {
            mediaLoader(sheet)
        }

    // Both lists are assigned before applyFilter reads them.
    sheet.allItems =
        all

    sheet.filteredItems =
        filtered

    sheet.applyFilter()
}
