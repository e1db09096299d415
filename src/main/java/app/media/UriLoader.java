/*
 * Turns a list of picked uris into clips. Each uri has its permission taken and is read as an
 * image or video clip; uris that fail are logged and skipped. The result keeps only clips with a
 * positive duration, in the input order.
 */
package app.media;

import android.net.Uri;
import android.util.Log;

import com.renvatra.capcutapp.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.List;

public final class UriLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<Object>, Object> {
    public final List uris;
    public final MainActivity activity;

    public UriLoader(MainActivity activity, List uris, Continuation continuation) {
        super(2, continuation);
        this.uris = uris;
        this.activity = activity;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<Object> continuation) {
        return ((UriLoader) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new UriLoader(this.activity, this.uris, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ArrayList clips = new ArrayList<>();
        for (Uri uri : (List<Uri>) this.uris) {
            Object clip = uri;
            MainActivity mainActivity = this.activity;
            // Permission is taken before reading, so it is taken even for uris whose read later
            // fails.
            mainActivity.takeUriPermission(uri);
            try {
                if (MediaHelper.isImageUri(mainActivity, uri)) {
                    clip = MediaHelper.readImageClip(mainActivity, uri);
                } else {
                    clip = MediaHelper.readVideoClip(mainActivity, uri);
                }
            } catch (Exception e) {
                // clip still holds the uri here, because the failed read never assigned it, so the
                // log names the uri that failed.
                Log.e("CapcutApp", "Cannot read " + clip, e);
                // A failed read becomes null and is skipped below; one bad uri does not stop the
                // others.
                clip = null;
            }
            if (clip != null) {
                clips.add(clip);
            }
        }
        ArrayList playable = new ArrayList<>();
        for (Object clip : clips) {
            // Clips with zero or negative duration are dropped.
            if (((Clip) clip).durationMs > 0L) {
                playable.add(clip);
            }
        }
        return playable;
    }
}
