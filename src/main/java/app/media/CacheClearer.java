/*
 * Coroutine body that lists the panel activity's cache directory and deletes each entry
 * recursively, leaving the cache directory itself in place.
 */
package app.media;

import java.io.File;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

// deletes everything in the app's cache directory
public final class CacheClearer extends SuspendLambda implements Function2<Object, Object, Object> {

    public final StoragePanel panel;

    public CacheClearer(StoragePanel panel, Continuation continuation) {
        super(2, continuation);
        this.panel = panel;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call builds a fresh instance through create, bound to the given continuation, and
        // runs its body at once with Unit.
        return ((CacheClearer) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CacheClearer(this.panel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine is resumed with a failed result, before any file is touched.
        ResultKt.throwOnFailure(result);
        File[] files = this.panel.activity.getCacheDir().listFiles();
        kotlin.Unit unit = null;
        // listFiles gives null when the cache directory is missing or unreadable; invokeSuspend then returns
        // null instead of Unit.
        if (files != null) {
            for (File file : files) {
                Intrinsics.checkNotNull(file);
                // The boolean result of each deletion is not checked, so an entry that cannot be
                // removed stays and the loop goes on to the next one.
                FilesKt.deleteRecursively(file);
            }
            unit = Unit.INSTANCE;
        }
        return unit;
    }
}
