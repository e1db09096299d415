package app.media;

import android.content.Context;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Copies of this task are made by create with a new continuation, and invoke runs such a copy through invokeSuspend at
 * once.
 */
public final class ClearDownloadsTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HomeActivity activity;

    public ClearDownloadsTask(HomeActivity homeActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = homeActivity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ClearDownloadsTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ClearDownloadsTask(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Leftover add-on files are only removed while the downloader is not installed and no
        // install is running (an install unpacks into these same folders).
        if (AddOnInstaller.isInstalled(applicationContext, AddonType.DOWNLOADER) || AddOnInstaller.installing) {
            return Unit.INSTANCE;
        }
        // Each entry's file name is resolved under the install directory, which is looked up again
        // on every pass.
        for (AddonEntry addonEntry : AddOnInstaller.entries) {
            File installDir = AddOnInstaller.getInstallDir(applicationContext);
            String fileName = addonEntry.fileName;
            FilesKt.deleteRecursively(new File(installDir, fileName));
        }
        return Unit.INSTANCE;
    }
}
