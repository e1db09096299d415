package app.media;

import android.content.Context;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

/**
 * Suspend block computing five storage sizes. The order is: downloader add-on, offline AI add-on,
 * cache dir, external "downloads" dir, and files/processed.
 */
public final class CacheSizeCalculator extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super List<? extends Long>>, Object> {
    public final Context activity;
    public final StoragePanel storage;

    public CacheSizeCalculator(Context context, StoragePanel homePresenter, Continuation continuation) {
        super(2, continuation);
        this.activity = context;
        this.storage = homePresenter;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super List<? extends Long>> continuation) {
        return ((CacheSizeCalculator) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new CacheSizeCalculator(this.activity, this.storage, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Context context = this.activity;
        // A failure result is rethrown before any size is computed.
        ResultKt.throwOnFailure(obj);
        Intrinsics.checkNotNull(context);
        // The result is positional, so reordering these entries changes what each index means.
        // storage.activity must be a HomeActivity, or the cast throws. getExternalFilesDir can
        // return null when external storage is unavailable.
        return CollectionsKt.listOf(new Long(AddOnInstaller.installedSize(context, AddonType.DOWNLOADER)), new Long(AddOnInstaller.installedSize(context, AddonType.OFFLINE_AI)), new Long(StoragePanel.folderSize(this.storage, ((HomeActivity) this.storage.activity).getCacheDir())), new Long(StoragePanel.folderSize(this.storage, ((HomeActivity) this.storage.activity).getExternalFilesDir("downloads"))), new Long(StoragePanel.folderSize(this.storage, new File(((HomeActivity) this.storage.activity).getFilesDir(), "processed"))));
    }
}
