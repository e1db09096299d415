package app.media

import android.graphics.Bitmap
import android.widget.ImageView
import com.renvatra.capcutapp.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

internal suspend fun thumbnailLoader2(
    sheet: MediaPickerSheet,
    item: PickedFile,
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

/** ThumbnailLoader's body runs without suspending: the 256 px thumbnail, or null. */
internal fun thumbnailLoader(sheet: MediaPickerSheet, item: PickedFile): Bitmap? =
    ThumbnailLoader(sheet, item, null).invokeSuspend(Unit) as Bitmap?

/** A picker cell's thumbnail job as Java launches it: `new ThumbnailLoader2(sheet, item, holder, null)`. */
class ThumbnailLoader2(
    val sheet: MediaPickerSheet,
    val item: PickedFile,
    val holder: ClipViewHolder,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = thumbnailLoader2(sheet, item, holder)
}

/**
 * The editor's video list (MediaListAdapter kind 1) binds the same way, with its cache in
 * activity.thumbnails and the bitmap from ThumbnailLoader3.
 */
class VideoThumbnailLoader(
    val activity: MainActivity,
    val item: PickedFile,
    val view: ImageView,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val decode = withContext(Dispatchers.IO) {
            ThumbnailLoader3(activity, item, null).invokeSuspend(Unit) as Bitmap?
        } ?: return
        activity.thumbnails[item.uri] = decode
        if (view.tag == item.uri) {
            view.setImageBitmap(decode)
        }
    }
}
