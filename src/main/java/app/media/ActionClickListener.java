/*
 * Handles a dialog button press by switching on a stored code. Depending on the code, it launches
 * a project coroutine, forwards a request, cancels the current project's background work, or opens
 * a site login screen. The three fields are set at construction and read only in onClick, so the
 * caller must pair each code with matching target and argument objects.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renvatra.capcutapp.HomeActivity;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.SiteLoginActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Runs one of four dialog actions chosen by action. The types of target and argument depend on it:
 * 0 takes HomeActivity and ProjectSummary (deletes the project), 1 takes Activity and String, 2 takes a dismissable target
 * and MainActivity, and any other value takes MainActivity and String. A mismatched pair throws
 * ClassCastException on click.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;
    public final Object argument;

    /**
     * Parameter order is target, argument, then action, unlike the field order. Nothing is checked
     * until onClick casts.
     */
    public ActionClickListener(Object target, Object argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Object argument = this.argument;
        Object target = this.target;
        switch (action) {
            // The coroutine starts in the activity's lifecycleScope, so onClick returns at once
            // and the work is cancelled if the activity is destroyed first.
            case 0: {
                HomeActivity activity = (HomeActivity) target;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HomeSyncTask(activity, (ProjectSummary) argument, null));
                return;
            }
            case 1:
                MediaHelper.sendActivationRequest((Activity) target, (String) argument);
                return;
            // Here the roles swap: argument supplies the MainActivity whose projectId selects the
            // jobs, and target is the sheet closed at the end.
            case 2: {
                MainActivity mainActivity = (MainActivity) argument;
                // Cancel the running downloads and stem jobs of the current project.
                Iterable downloadJobs = CollectionsKt.toList(DownloadJobs.jobs);
                // Matches are gathered from a snapshot copy and cancelled in a later loop, so no
                // cancelJob call runs while the shared job collection is being iterated.
                ArrayList<PendingDownload> runningDownloads = new ArrayList<>();
                Iterator it = downloadJobs.iterator();
                while (it.hasNext()) {
                    PendingDownload download = (PendingDownload) it.next();
                    // Intrinsics.areEqual compares the ids null-safely. A download is kept only
                    // when it belongs to this project and is still running.
                    if (Intrinsics.areEqual(download.projectId, mainActivity.projectId) && download.isRunning()) {
                        runningDownloads.add(download);
                    }
                }
                for (PendingDownload download : runningDownloads) {
                    DownloadJobs.cancelJob(mainActivity, download.id);
                }
                Iterable stemJobs = CollectionsKt.toList(StemSeparator.jobs);
                ArrayList<Job> activeJobs = new ArrayList<>();
                for (Object item : stemJobs) {
                    Job job = (Job) item;
                    if (Intrinsics.areEqual(job.projectId, mainActivity.projectId) && job.isActive()) {
                        activeJobs.add(job);
                    }
                }
                // Dismissal happens only after both cancel loops, so if a cancel call throws, the
                // sheet stays open.
                for (Job job : activeJobs) {
                    StemSeparator.cancelJob(job.jobId);
                }
                ((BottomSheetDialog) target).dismiss();
                return;
            }
            default: {
                Context ctx = (MainActivity) target;
                String site = (String) argument;
                // The site string is passed under the extra key "site", and the intent is started
                // from the MainActivity context.
                ctx.startActivity(new Intent(ctx, SiteLoginActivity.class).putExtra("site", site));
                return;
            }
        }
    }
}
