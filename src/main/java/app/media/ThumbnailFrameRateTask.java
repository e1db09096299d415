/*
 * A coroutine body that finds a frame rate for a clip and makes sure a transparent 64 by 64 PNG
 * exists in the cache. It returns a Pair of that rate and the file's uri. The rate comes from the
 * first video track that declares a frame rate, clamped to 15..60. A null clip, a failing
 * extractor or no such track leaves the default of 30. The PNG is written only when the file is
 * missing or empty, so later runs reuse it. invoke builds a fresh instance through create and runs
 * the body once without suspending.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.renvatra.capcutapp.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import kotlin.ResultKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class ThumbnailFrameRateTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Clip input;
    public final MainActivity activity;

    public ThumbnailFrameRateTask(Clip clip, MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.input = clip;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ThumbnailFrameRateTask) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ThumbnailFrameRateTask(this.input, this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        MainActivity mainActivity = this.activity;
        Clip clip = this.input;
        int frameRate = 30;
        // A null clip skips the extractor entirely and keeps 30.
        if (clip != null) {
            Context applicationContext = mainActivity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            Uri uri = clip.uri;
            Intrinsics.checkNotNullParameter(uri, "uri");
            MediaExtractor mediaExtractor = new MediaExtractor();
            try {
                mediaExtractor.setDataSource(applicationContext, uri, null);
                int trackCount = mediaExtractor.getTrackCount();
                int trackRate = 30;
                int trackIndex = 0;
                while (trackIndex < trackCount) {
                    MediaFormat trackFormat = mediaExtractor.getTrackFormat(trackIndex);
                    Intrinsics.checkNotNullExpressionValue(trackFormat, "getTrackFormat(...)");
                    String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                    // Tracks that are not video, or that lack a frame rate key, are passed over.
                    // The first video track with the key ends the scan.
                    if (mime == null || !StringsKt.startsWith(mime, "video/", false) || !trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        trackIndex++;
                    } else {
                        // Example: a track reporting 120 ends as 60 after the clamp below, and one
                        // reporting 10 ends as 15.
                        trackRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                        break;
                    }
                }
                // The track's rate is clamped to 15..60.
                frameRate = RangesKt.coerceIn(trackRate, 15, 60);
            } catch (Exception ignored) {
            } finally {
                // Runs in every case, including after a caught failure, so the extractor's native
                // resources are always freed.
                mediaExtractor.release();
            }
        }
        Integer boxedRate = frameRate;
        Context cacheContext = mainActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(cacheContext, "getApplicationContext(...)");
        File file = new File(cacheContext.getCacheDir(), "transparent_64.png");
        // A zero-length file counts as missing and is written again.
        if (!file.exists() || file.length() == 0) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
            bitmap.eraseColor(Color.TRANSPARENT);
            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                // A failure to open the file propagates as the original FileNotFoundException and
                // ends the coroutine with it.
                throw sneakyThrow(e);
            }
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (Throwable th) {
                // closeFinally closes the stream but keeps the first error, which is then
                // rethrown.
                CloseableKt.closeFinally(fileOutputStream, th);
                throw th;
            }
            CloseableKt.closeFinally(fileOutputStream, null);
            // Once the bitmap is written its pixel memory is freed, and only the file's uri is
            // returned.
            bitmap.recycle();
        }
        return new Pair<>(boxedRate, Uri.fromFile(file));
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
