/*
 * Three small UI actions in one Function0, picked by kind. Kind 0 refreshes an update label from
 * the shared update state. Kind 1 cancels a job by its id through StemSeparator and shows Stopped.
 * Any other kind cancels a pending download and shows Download stopped.
 */
package app.media;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvatra.capcutapp.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UiUpdateTask implements Function0<Unit> {
    public final int kind;
    public final Object source;
    public final Object view;

    public UiUpdateTask(Object source, Object view, int kind) {
        this.kind = kind;
        this.source = source;
        this.view = view;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                TextView textView = (TextView) this.view;
                // The label shows only when an update is found.
                textView.setVisibility(UpdateChecker.findAvailableUpdate((Context) this.source) != null ? View.VISIBLE : View.GONE);
                int stateOrdinal = UpdateChecker.state.ordinal();
                // The text follows the state's ordinal. 1 shows the progress as a truncated
                // percent, so 0.456 gives Updating 45%. 2 gives Install update, and any other
                // ordinal gives New version.
                textView.setText(stateOrdinal != 1 ? stateOrdinal != 2 ? "New version" : "Install update" : "Updating " + (int) (UpdateChecker.progress * 100.0f) + "%");
                return unit;
            case 1:
                StemSeparator.cancelJob(((Job) this.source).jobId);
                ((MainActivity) this.view).showStatus("Stopped");
                return unit;
            default:
                // Here source is the activity and view is the download, the reverse of the slot
                // order used by kind 1.
                PendingDownload download = (PendingDownload) this.view;
                DownloadJobs.cancelJob((MainActivity) this.source, download.id);
                ((MainActivity) this.source).showStatus("Download stopped");
                return unit;
        }
    }
}
