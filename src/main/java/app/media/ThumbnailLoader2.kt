package app.media

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun thumbnailLoader2(
    sheet: MediaPickerSheet,
    item: ThumbnailRequest,
    holder: ClipViewHolder
) {
    val decode = withContext(Dispatchers.IO) {
        thumbnailLoader(sheet, item)
    }
    // A null decode leaves both the cache and the view untouched.
    decode?.let { decode ->
        val view = holder.thumbnail
        // The result is cached even if the holder has moved on, so a later bind of this uri can
        // reuse it.
        sheet.imageCache.put(item.uri, decode)
        // The holder may have been rebound to another item meanwhile
        if (view.tag == item.uri) {
            view.setImageBitmap(decode)
        }
    }
}
