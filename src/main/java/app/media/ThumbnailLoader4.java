package app.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The filmstrip's worker loop (ThumbnailLoader5's "thumbnails" thread, kind 0). It takes the newest
 * request, decodes the frame, caches it under its key and its time, and asks the timeline to
 * redraw. An interrupt ends the loop and releases the retrievers.
 */
public final class ThumbnailLoader4 implements Runnable {
    public final ThumbnailLoader5 loader;
    public final int kind;

    public ThumbnailLoader4(ThumbnailLoader5 loader, int kind) {
        this.loader = loader;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ThumbnailLoader5 loader = this.loader;
        try {
            while (!loader.cancelled && !Thread.currentThread().isInterrupted()) {
                // The newest request is the frame the user looks at now; older ones may be dropped.
                ThumbnailRequest req = (ThumbnailRequest) loader.pendingRequests.takeLast();
                // The key counts as loading before it leaves the queued set, so it is never
                // queued twice meanwhile.
                loader.loadingKeys.add(req.key);
                loader.queuedKeys.remove(req.key);
                Bitmap bitmap = null;
                try {
                    bitmap = loader.loadFrame(req);
                } catch (Exception e) {
                    // An unreadable frame is left out; the nearest cached one shows instead.
                }
                if (bitmap != null) {
                    loader.memoryCache.put(req.key, bitmap);
                    String uriKey = req.uri.toString();
                    ConcurrentSkipListSet times = (ConcurrentSkipListSet) loader.timesByUri.get(uriKey);
                    if (times == null) {
                        times = new ConcurrentSkipListSet();
                        loader.timesByUri.put(uriKey, times);
                    }
                    times.add(req.timeMs);
                }
                loader.loadingKeys.remove(req.key);
                if (bitmap != null) {
                    loader.mainHandler.post(() -> loader.onFrameLoaded.invoke());
                }
                // While the preview plays, decoding yields to the players.
                if (loader.playing) {
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException e) {
            // The view left the window.
        } finally {
            for (Object retriever : loader.retrievers.values()) {
                try {
                    ((MediaMetadataRetriever) retriever).release();
                } catch (Exception e) {
                    // Already released.
                }
            }
            loader.retrievers.clear();
            loader.released = true;
        }
    }
}
