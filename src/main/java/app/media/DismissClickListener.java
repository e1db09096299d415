package app.media;

import android.content.DialogInterface;

/** Cancels the running update download, if there is one. */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        kotlinx.coroutines.Job source = UpdateChecker.updateSource;
        // With no download started, the click does nothing.
        if (source != null) source.cancel(null);
    }
}
