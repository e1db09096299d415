package app.media;

import android.content.Context;

import com.renvatra.capcutapp.HomeActivity;

/**
 * When isDelete is true, asks for confirmation before deleting the add-on. Otherwise starts its
 * download with a progress dialog.
 */
public final class DeleteAddonTask implements A2.a_2 {
    public final boolean isDelete;
    public final HomePresenter host;
    public final AddonType addon;
    public final long sizeBytes;
    public final Context context;

    public DeleteAddonTask(boolean z, HomePresenter homePresenter, AddonType addonType, long j, Context context2) {
        this.isDelete = z;
        this.host = homePresenter;
        this.addon = addonType;
        this.sizeBytes = j;
        this.context = context2;
    }

    @Override
    public final Object a() {
        AddonType addonType = this.addon;
        HomePresenter homePresenter = this.host;
        boolean z = this.isDelete;
        if (z) {
            HomePresenter activity = homePresenter;
            // The dialog shows sizeBytes as the space freed. Confirming runs AddonActionTask with
            // kind 2, which deletes the add-on files.
            HomePresenter.showDeleteDialog(activity, T2.a_2.n("Delete ", addonType.label, "?"), T2.a_2.n("Frees ", HomePresenter.formatSize(activity, this.sizeBytes), ". You can download it again any time."), new AddonActionTask(this.context, addonType, homePresenter, 2));
        } else {
            HomePresenter activity2 = homePresenter;
            HomeActivity activity3 = (HomeActivity) activity2.activity;
            // Download progress is tied to the activity's lifecycle scope.
            MediaHelper.showDownloadProgress(activity3, androidx.lifecycle.J_2.e(activity3), addonType, new DialogActions(activity2, 5));
        }
        return o2.g_2.c;
    }
}
