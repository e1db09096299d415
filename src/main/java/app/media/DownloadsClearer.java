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

    public final StoragePanel presenter;

    public DownloadsClearer(StoragePanel homePresenter, Continuation continuation) {
        super(2, continuation);
        this.presenter = homePresenter;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DownloadsClearer) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DownloadsClearer(this.presenter, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        File externalFilesDir = ((HomeActivity) this.presenter.activity).getExternalFilesDir("downloads");
        // getExternalFilesDir returns null when shared storage is unavailable; then, as when
        // listFiles returns null, invokeSuspend returns null rather than Unit.
        if (externalFilesDir != null) {
            File[] listFiles = externalFilesDir.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    Intrinsics.checkNotNull(file);
                    // Each entry is passed on; the "downloads" directory itself never is.
                    FilesKt.deleteRecursively(file);
                }
                return Unit.INSTANCE;
            }
        }
        return null;
    }
}
