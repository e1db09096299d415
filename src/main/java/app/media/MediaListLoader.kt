package app.media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

internal suspend fun mediaListLoader(
    sheet: MediaPickerSheet
) {
    sheet.setLoading(true)
    val (videos, photos) =
        withContext(Dispatchers.IO) {
            mediaLoader(sheet)
        }

    // Both lists are assigned before applyFilter reads them.
    sheet.videos =
        videos

    sheet.photos =
        photos

    sheet.setLoading(false)
    sheet.applyFilter()
}

/** MediaLoader's body runs without suspending: it gives (videos, photos). */
@Suppress("UNCHECKED_CAST")
internal fun mediaLoader(sheet: MediaPickerSheet): Pair<List<PickedFile>, List<PickedFile>> =
    MediaLoader(sheet, null).invokeSuspend(Unit) as Pair<List<PickedFile>, List<PickedFile>>

/** The picker's loading job as Java launches it: `new MediaListLoader(sheet, null)`. */
class MediaListLoader(val sheet: MediaPickerSheet, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = mediaListLoader(sheet)
}
