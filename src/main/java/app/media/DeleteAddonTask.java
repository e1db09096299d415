/*
 * The action behind an add-on card, which either asks to delete the add-on or starts its download.
 * When isDelete is set it shows a confirm dialog. The dialog's text gives the freed size in the
 * panel's format, and its action is an AddonActionTask of kind 2, which removes the add-on.
 * Otherwise it opens download progress for the add-on on the host's lifecycle scope.
 */
package app.media;

import android.content.Context;

import androidx.lifecycle.LifecycleOwnerKt;

import com.renvatra.capcutapp.HomeActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeleteAddonTask implements Function0<Unit> {
    public final boolean isDelete;
    public final StoragePanel host;
    public final AddonType addon;
    public final long sizeBytes;
    public final Context context;

    public DeleteAddonTask(boolean isDelete, StoragePanel host, AddonType addon, long sizeBytes, Context context) {
        this.isDelete = isDelete;
        this.host = host;
        this.addon = addon;
        this.sizeBytes = sizeBytes;
        this.context = context;
    }

    @Override
    public final Unit invoke() {
        AddonType addon = this.addon;
        StoragePanel panel = this.host;
        if (this.isDelete) {
            StoragePanel.showDeleteDialog(panel, "Delete " + addon.label + "?", "Frees " + StoragePanel.formatSize(panel, this.sizeBytes) + ". You can download it again any time.", new AddonActionTask(this.context, addon, panel, 2));
        } else {
            // The panel's activity must be a HomeActivity here, or the cast throws
            // ClassCastException.
            HomeActivity activity = (HomeActivity) panel.activity;
            MediaHelper.showDownloadProgress(activity, LifecycleOwnerKt.getLifecycleScope(activity), addon, new DialogActions(panel, 5));
        }
        return Unit.INSTANCE;
    }
}
