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
    public final LifecycleCoroutineScope lifecycleOwner;
    public final AddonType callback;
    public final Function0<?> argument;

    public ConfirmClickListener(Activity activity, LifecycleCoroutineScope lifecycleOwner, AddonType callback, Function0<?> argument) {
        this.activity = activity;
        this.lifecycleOwner = lifecycleOwner;
        this.callback = callback;
        this.argument = argument;
    }

    /**
     * The dialog and button are ignored: every click makes the same showDownloadProgress call.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // argument goes through unchanged as the last parameter.
        MediaHelper.showDownloadProgress(activity, lifecycleOwner, callback, argument);
    }
}
