/*
 * Supplies square thumbnails of video or image sources at given times without blocking the caller.
 * getThumbnail answers from memoryCache using the key uri#timeMs; on a miss it queues a
 * ThumbnailRequest and returns the nearest frame already cached for that uri, found through
 * timesByUri. The constructor starts a daemon thread named "thumbnails" that runs ThumbnailLoader4
 * with this loader. loadFrame reuses one MediaMetadataRetriever per uri and switches to
 * BitmapFactory decoding for uris the retriever cannot open. Both decode paths centre-crop to a
 * square and scale it to thumbSize.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.LinkedBlockingDeque;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailLoader5 {
    public boolean released;
    public volatile boolean cancelled;
    /** Set by the editor's frame loop while the preview plays; the worker then decodes more slowly. */
    public volatile boolean playing;
    /**
     * Edge length in pixels of every produced thumbnail; retriever frames are requested at twice
     * this size before cropping.
     */
    public final int thumbSize;
    public final ViewUpdateTask onFrameLoaded;
    public final Context context;
    public final BitmapCache memoryCache;
    /**
     * Maps each uri string to a sorted set of frame times, which findCachedBitmap reads and
     * prunes.
     */
    public final ConcurrentHashMap timesByUri;
    /**
     * Queue of requests, capped at 40 by getThumbnail, which drops from the front first.
     */
    public final LinkedBlockingDeque pendingRequests;
    /**
     * Keys currently in pendingRequests; adding the key here first means a key is queued at most
     * once.
     */
    public final ConcurrentHashMap.KeySetView queuedKeys;
    /**
     * getThumbnail checks this set before queuing, and a key found here is not queued again.
     */
    public final ConcurrentHashMap.KeySetView loadingKeys;
    public final Handler mainHandler;
    /**
     * One open retriever per uri string, reused for every later frame of that uri.
     */
    public final HashMap retrievers;
    public final Thread workerThread;
    /**
     * Uri strings whose retriever setup failed; later frames for these go straight to
     * BitmapFactory decoding.
     */
    public final HashSet unsupportedUris;

    public ThumbnailLoader5(Context context, int thumbSize, ViewUpdateTask onFrameLoaded) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.thumbSize = thumbSize;
        this.onFrameLoaded = onFrameLoaded;
        // Keeps the application context so the loader does not hold on to the caller's activity.
        this.context = context.getApplicationContext();
        this.memoryCache = new BitmapCache(0x2000000, 2);
        this.timesByUri = new ConcurrentHashMap();
        this.pendingRequests = new LinkedBlockingDeque();
        ConcurrentHashMap.KeySetView keySet = ConcurrentHashMap.newKeySet();
        Intrinsics.checkNotNullExpressionValue(keySet, "newKeySet(...)");
        this.queuedKeys = keySet;
        keySet = ConcurrentHashMap.newKeySet();
        Intrinsics.checkNotNullExpressionValue(keySet, "newKeySet(...)");
        this.loadingKeys = keySet;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.retrievers = new HashMap();
        Thread worker = new Thread(new ThumbnailLoader4(this, 0), "thumbnails");
        // As a daemon, the worker does not keep the process alive on its own.
        worker.setDaemon(true);
        worker.start();
        this.workerThread = worker;
        this.unsupportedUris = new HashSet();
    }

    public final Bitmap getThumbnail(Uri uri, long atMs, boolean canLoad) {
        try {
            Intrinsics.checkNotNullParameter(uri, "uri");
            String key = (new StringBuilder()).append(uri).append("#").append(atMs).toString();
            Bitmap hit = (Bitmap)this.memoryCache.get(key);
            if (hit != null) {
                return hit;
            } else if (!canLoad) {
                return this.findCachedBitmap(uri, atMs);
            } else {
                // add returns false when the key is already queued, so duplicate requests are
                // never appended.
                if (!this.loadingKeys.contains(key) && this.queuedKeys.add(key)) {
                    this.pendingRequests.putLast(new ThumbnailRequest(atMs, uri, key));

                    // Keep the queue short by dropping the oldest requests.
                    while(this.pendingRequests.size() > 40) {
                        // With 41 entries queued, one pass removes the first. Its key leaves
                        // queuedKeys so that it can be requested again later.
                        ThumbnailRequest dropped = (ThumbnailRequest)this.pendingRequests.pollFirst();
                        if (dropped != null) {
                            this.queuedKeys.remove(dropped.key);
                        }
                    }
                }

                // The exact frame is not ready yet, so the nearest cached time for this uri is
                // returned, or null if there is none.
                return this.findCachedBitmap(uri, atMs);
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, passes through unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds one square thumbnail for the request; returns null when the retriever yields no frame
     * at that time.
     */
    public final Bitmap loadFrame(ThumbnailRequest req) throws FileNotFoundException {
        Uri uri = req.uri;
        String uriKey = uri.toString();
        Intrinsics.checkNotNullExpressionValue(uriKey, "toString(...)");
        // Known-bad uris skip the retriever, and the image path decodes the whole source whatever
        // timeMs is.
        if (this.unsupportedUris.contains(uriKey)) {
            return this.loadScaledBitmap(uri);
        } else {
            MediaMetadataRetriever retriever = (MediaMetadataRetriever)this.retrievers.get(uriKey);
            if (retriever == null) {
                MediaMetadataRetriever newRetriever = new MediaMetadataRetriever();
                try {
                    // If setDataSource fails, the uri is marked unsupported, so a retriever is
                    // tried at most once per uri.
                    newRetriever.setDataSource(this.context, uri);
                    this.retrievers.put(uriKey, newRetriever);
                    retriever = newRetriever;
                } catch (Exception ex) {
                    // The retriever is not kept, so it is released here.
                    try {
                        newRetriever.release();
                    } catch (Exception ignored) {
                    }
                    this.unsupportedUris.add(uriKey);
                    return this.loadScaledBitmap(uri);
                }
            }

            // Milliseconds become microseconds, e.g. 1500 ms is 1500000. OPTION_CLOSEST_SYNC takes
            // the nearest sync frame, so the image may come from a nearby time.
            Bitmap frame = retriever.getScaledFrameAtTime(req.timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, this.thumbSize * 2, this.thumbSize * 2);
            if (frame == null) {
                return null;
            } else {
                // Centre crop on the shorter side, e.g. a 640x360 frame is cut at x=140 into a
                // 360x360 square before being scaled to thumbSize.
                int size = Math.min(frame.getWidth(), frame.getHeight());
                Bitmap cropped = Bitmap.createBitmap(frame, (frame.getWidth() - size) / 2, (frame.getHeight() - size) / 2, size, size);
                Intrinsics.checkNotNullExpressionValue(cropped, "createBitmap(...)");
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, this.thumbSize, this.thumbSize, true);
                Intrinsics.checkNotNullExpressionValue(scaled, "createScaledBitmap(...)");
                // createBitmap and createScaledBitmap can return their input, so each intermediate
                // bitmap is recycled only when it is not the returned one.
                if (cropped != frame && cropped != scaled) {
                    cropped.recycle();
                }

                if (frame != scaled) {
                    frame.recycle();
                }

                return scaled;
            }
        }
    }

    public final Bitmap loadScaledBitmap(Uri uri) throws FileNotFoundException {
        // The first pass reads only the image bounds, so the sample size can be chosen before any
        // pixels are decoded.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        Context context = this.context;
        InputStream input = context.getContentResolver().openInputStream(uri);
        // With a null stream the bounds keep their zero defaults, so sample stays 1 for a positive
        // thumbSize and the second open decides the result.
        if (input != null) {
            try {
                BitmapFactory.decodeStream(input, null, bounds);
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(input, error);
                }
            }
            CloseableKt.closeFinally(input, null);
        }

        int sample = 1;

        // Doubles the power-of-two sample while the shorter side, after one more halving, still
        // covers thumbSize. E.g. with a side of 1000 and thumbSize 120 it goes 2, 4, 8 and stops,
        // since 1000/16 = 62 < 120; the decoded side is then 125.
        while(Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= this.thumbSize) {
            sample *= 2;
        }

        InputStream sampledInput = context.getContentResolver().openInputStream(uri);
        if (sampledInput == null) {
            return null;
        } else {
            Bitmap decoded;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                decoded = BitmapFactory.decodeStream(sampledInput, null, options);
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(sampledInput, error);
                }
            }
            CloseableKt.closeFinally(sampledInput, null);
            // decodeStream returns null for data it cannot decode as an image.
            if (decoded == null) {
                return null;
            } else {
                Bitmap bitmap = decoded;
                // Same centre crop and recycle rules as in loadFrame.
                int size = Math.min(decoded.getWidth(), decoded.getHeight());
                Bitmap cropped = Bitmap.createBitmap(decoded, (decoded.getWidth() - size) / 2, (decoded.getHeight() - size) / 2, size, size);
                Intrinsics.checkNotNullExpressionValue(cropped, "createBitmap(...)");
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, this.thumbSize, this.thumbSize, true);
                Intrinsics.checkNotNullExpressionValue(scaled, "createScaledBitmap(...)");
                if (cropped != bitmap && cropped != scaled) {
                    cropped.recycle();
                }

                if (decoded != scaled) {
                    decoded.recycle();
                }

                return scaled;
            }
        }
    }

    // Returns the cached frame nearest to atMs, dropping times whose bitmaps are gone.
    public final Bitmap findCachedBitmap(Uri uri, long atMs) {
        // Times are stored per uri without the #time suffix, and the cache key is rebuilt for each
        // candidate time.
        String key = uri.toString();
        Intrinsics.checkNotNullExpressionValue(key, "toString(...)");
        ConcurrentSkipListSet stored = (ConcurrentSkipListSet)this.timesByUri.get(key);
        if (stored == null) {
            return null;
        } else {
            int round = 0;

            // At most four candidates are tried per call, which bounds the work after many
            // evictions; the call may then return null even though an older frame survives.
            while(round < 4) {
                ++round;
                Long below = (Long)stored.floor(atMs);
                Long above = (Long)stored.ceiling(atMs);
                Long nearest;
                if (below != null && above != null) {
                    // Ties go to the earlier time: for atMs 1000 with stored times 900 and 1100,
                    // 900 wins.
                    nearest = atMs - below <= above - atMs ? below : above;
                } else {
                    nearest = below == null ? above : below;
                }

                if (nearest == null) {
                    return null;
                }

                Bitmap bitmap = (Bitmap)this.memoryCache.get(key + "#" + nearest);
                if (bitmap != null && !bitmap.isRecycled()) {
                    return bitmap;
                }

                // A time whose bitmap is missing or recycled is forgotten, so later calls skip it.
                stored.remove(nearest);
            }

            return null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
