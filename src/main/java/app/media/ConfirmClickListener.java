package app.media;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button that hands the activity, its lifecycle owner, the add-on type and the
 * callback to MediaHelper.showDownloadProgress.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final androidx.lifecycle.o_2 lifecycleOwner;
    public final AddOnType callback;
    public final A2.a_2 argument;

    public ConfirmClickListener(Activity activity, androidx.lifecycle.o_2 lifecycleOwner, AddOnType callback, A2.a_2 argument) {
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
