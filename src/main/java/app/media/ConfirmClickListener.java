package app.media;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.lifecycle.LifecycleCoroutineScope;

import kotlin.jvm.functions.Function0;

/**
 * Dialog button that hands the activity, its lifecycle owner, the add-on type and the
 * callback to MediaHelper.showDownloadProgress.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final LifecycleCoroutineScope scope;
    public final AddonType type;
    public final Function0<?> onDone;

    public ConfirmClickListener(Activity activity, LifecycleCoroutineScope scope, AddonType type, Function0<?> onDone) {
        this.activity = activity;
        this.scope = scope;
        this.type = type;
        this.onDone = onDone;
    }

    /**
     * The dialog and button are ignored: every click makes the same showDownloadProgress call.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // onDone goes through unchanged as the last parameter.
        MediaHelper.showDownloadProgress(activity, scope, type, onDone);
    }
}
