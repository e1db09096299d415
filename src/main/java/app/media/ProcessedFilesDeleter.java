package app.media;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;

// deletes the "processed" directory in the app's files directory
public final class ProcessedFilesDeleter extends SuspendLambda implements Function2<Object, Object, Object> {

    public final StoragePanel panel;

    public ProcessedFilesDeleter(StoragePanel panel, Continuation continuation) {
        super(2, continuation);
        this.panel = panel;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ProcessedFilesDeleter) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ProcessedFilesDeleter(this.panel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Unlike DownloadsClearer, the "processed" directory itself is passed to deleteRecursively rather
        // than its entries, and that call's result is what invokeSuspend returns.
        return FilesKt.deleteRecursively(new File(((HomeActivity) this.panel.activity).getFilesDir(), "processed"));
    }
}
