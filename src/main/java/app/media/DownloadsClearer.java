/*
 * Coroutine body that empties the external "downloads" directory of the panel's activity, deleting
 * each entry recursively while keeping the directory itself.
 */
package app.media;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

// deletes the files in the app's external "downloads" directory
public final class DownloadsClearer extends SuspendLambda implements Function2<Object, Object, Object> {

    public final StoragePanel panel;

    public DownloadsClearer(StoragePanel panel, Continuation continuation) {
        super(2, continuation);
        this.panel = panel;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call makes a fresh instance through create and runs its body at once with Unit.
        return ((DownloadsClearer) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DownloadsClearer(this.panel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The cast requires the panel's activity to be a HomeActivity; any other activity type
        // throws ClassCastException here.
        File downloadsDir = ((HomeActivity) this.panel.activity).getExternalFilesDir("downloads");
        // getExternalFilesDir returns null when shared storage is unavailable; then, as when
        // listFiles returns null, invokeSuspend returns null rather than Unit.
        if (downloadsDir != null) {
            File[] files = downloadsDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    Intrinsics.checkNotNull(file);
                    // Deletion results are ignored, so an entry that cannot be removed stays and
                    // the loop continues; Unit is still returned.
                    FilesKt.deleteRecursively(file);
                }
                return Unit.INSTANCE;
            }
        }
        return null;
    }
}
