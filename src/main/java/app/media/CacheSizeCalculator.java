/*
 * Computes five byte counts on a coroutine for a storage panel: the installed downloader add-on,
 * the installed offline AI add-on, the app cache folder, the external "downloads" folder and the
 * internal "processed" folder. As a two-parameter suspend lambda, invoke builds a fresh copy
 * through create, carrying over the context and panel, then runs invokeSuspend, which returns the
 * counts as a list of Long.
 */
package app.media;

import android.content.Context;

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

public final class CacheSizeCalculator extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super List<? extends Long>>, Object> {
    public final Context context;
    public final StoragePanel storage;

    public CacheSizeCalculator(Context context, StoragePanel storage, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.storage = storage;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super List<? extends Long>> continuation) {
        return ((CacheSizeCalculator) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new CacheSizeCalculator(this.context, this.storage, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Context context = this.context;
        // Rethrows any failure passed in before work starts; a successful resume value is not
        // used.
        ResultKt.throwOnFailure(obj);
        // A null context stops here with an exception instead of reaching the add-on size lookups.
        Intrinsics.checkNotNull(context);
        // The result is positional, so reordering these entries changes what each index means.
        // storage.activity is the HomeActivity. getExternalFilesDir can
        // return null when external storage is unavailable.
        return CollectionsKt.listOf(new Long(AddOnInstaller.installedSize(context, AddonType.DOWNLOADER)), new Long(AddOnInstaller.installedSize(context, AddonType.OFFLINE_AI)), new Long(StoragePanel.folderSize(this.storage, this.storage.activity.getCacheDir())), new Long(StoragePanel.folderSize(this.storage, this.storage.activity.getExternalFilesDir("downloads"))), new Long(StoragePanel.folderSize(this.storage, new File(this.storage.activity.getFilesDir(), "processed"))));
    }
}
