package app.media;

import android.content.Context;

import androidx.lifecycle.LifecycleOwnerKt;

import com.renvatra.capcutapp.HomeActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * When isDelete is true, asks for confirmation before deleting the add-on. Otherwise starts its
 * download with a progress dialog.
 */
public final class DeleteAddonTask implements Function0<Unit> {
    public final boolean isDelete;
    public final StoragePanel host;
    public final AddonType addon;
    public final long sizeBytes;
    public final Context context;

    public DeleteAddonTask(boolean z, StoragePanel homePresenter, AddonType addonType, long j, Context context2) {
        this.isDelete = z;
        this.host = homePresenter;
        this.addon = addonType;
        this.sizeBytes = j;
        this.context = context2;
    }

    @Override
    public final Unit invoke() {
        AddonType addonType = this.addon;
        StoragePanel homePresenter = this.host;
        boolean z = this.isDelete;
        if (z) {
            StoragePanel activity = homePresenter;
            // The dialog shows sizeBytes as the space freed. Confirming runs AddonActionTask with
            // kind 2, which deletes the add-on files.
            StoragePanel.showDeleteDialog(activity, "Delete " + addonType.label + "?", "Frees " + StoragePanel.formatSize(activity, this.sizeBytes) + ". You can download it again any time.", new AddonActionTask(this.context, addonType, homePresenter, 2));
        } else {
            StoragePanel activity2 = homePresenter;
            HomeActivity activity3 = (HomeActivity) activity2.activity;
            // Download progress is tied to the activity's lifecycle scope.
            MediaHelper.showDownloadProgress(activity3, LifecycleOwnerKt.getLifecycleScope(activity3), addonType, new DialogActions(activity2, 5));
        }
        return Unit.INSTANCE;
    }
}
