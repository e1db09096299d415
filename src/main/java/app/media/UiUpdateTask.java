package app.media;

import android.content.Context;
import android.widget.TextView;

import com.renvatra.capcutapp.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UiUpdateTask implements Function0<Unit> {
    public final int kind;
    public final Object source;
    public final Object view;

    public UiUpdateTask(Object obj, Object obj2, int i) {
        this.kind = i;
        this.source = obj;
        this.view = obj2;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                TextView textView = (TextView) this.view;
                // The value 0 is View.VISIBLE and 8 is View.GONE, so the label shows only when an
                // update is found.
                textView.setVisibility(UpdateChecker.findAvailableUpdate((Context) this.source) != null ? 0 : 8);
                int i = UpdateChecker.state.ordinal();
                // State ordinal 1 shows progress times 100 cast to int, so 0.457 gives "Updating
                // 45%". Ordinal 2 asks to install. Any other state reads "New version".
                textView.setText(i != 1 ? i != 2 ? "New version" : "Install update" : "Updating " + (int) (UpdateChecker.progress * 100.0f) + "%");
                return unit;
            case 1:
                int i2 = MainActivity.sessionSeed;
                StemSeparator stemSeparator = StemSeparator.INSTANCE;
                // Kind 1 stops a stem separation job and kind 2 a download. Each shows a status
                // message afterwards.
                StemSeparator.cancelJob(((Job) this.source).jobId);
                ((MainActivity) this.view).showStatus("Stopped");
                return unit;
            default:
                int i3 = MainActivity.sessionSeed;
                PendingDownload downloadJob = (PendingDownload) this.view;
                DownloadJobs.cancelJob((MainActivity) this.source, downloadJob.id);
                ((MainActivity) this.source).showStatus("Download stopped");
                return unit;
        }
    }
}
