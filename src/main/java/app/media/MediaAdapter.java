/*
 * Backs two RecyclerViews with one class, chosen by viewType. 0 lists saved projects from a
 * HomeActivity; any other value shows the gallery grid of a MediaPickerSheet. All three overridden
 * methods cast owner to the matching type, so a mismatched pair fails with ClassCastException on
 * first use. Project rows read the shared job lists of StemSeparator and DownloadJobs to overlay
 * live progress. Gallery cells read the sheet's displayedItems, selection and bitmap cache, and
 * load missing thumbnails in a coroutine.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvatra.capcutapp.HomeActivity;
import com.renvatra.capcutapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed at construction; the per-position type argument of onCreateViewHolder is ignored.
     */
    public final int viewType;
    public final Object owner;

    public MediaAdapter(Object owner, int viewType) {
        this.viewType = viewType;
        this.owner = owner;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (this.viewType) {
            case 0:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View projectRow = inflater.inflate(R.layout.item_project, parent, false);
                return new ProjectViewHolder(projectRow);
            default:
                // Any non-zero viewType inflates the pick cell through the sheet's activity rather
                // than the parent's context.
                View pickCell = ((MediaPickerSheet) this.owner).activity.getLayoutInflater().inflate(R.layout.item_pick, parent, false);
                return new ClipViewHolder(pickCell);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (this.viewType) {
            case 0: {
                ProjectViewHolder projectViewHolder = (ProjectViewHolder) viewHolder;
                HomeActivity homeActivity = (HomeActivity) this.owner;
                // Positions index HomeActivity.items directly, matching getItemCount.
                ProjectSummary project = (ProjectSummary) homeActivity.items.get(position);
                projectViewHolder.titleText.setText(project.name);
                projectViewHolder.dateText.setText(homeActivity.DATE.format(new Date(project.updatedAt)));
                // durationMs 125000 is 125 s and shows as "02:05". Minutes are not capped, so
                // 3725000 ms reads "62:05".
                projectViewHolder.durationText.setText("✂ " + project.clipCount + " clip(s) • " + project.layerCount + " layer item(s) • " + String.format(Locale.US, "%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf((project.durationMs / 1000) / 60), Long.valueOf((project.durationMs / 1000) % 60)}, 2)));
                String projectId = project.id;
                Context context = projectViewHolder.itemView.getContext();
                File projectsDir = new File(context.getFilesDir(), "projects");
                // Creates the projects folder if needed before the thumbnail path is built. A
                // missing <id>.jpg clears the image, so a recycled row does not keep another
                // project's thumbnail.
                projectsDir.mkdirs();
                File thumbFile = new File(projectsDir, projectId.concat(".jpg"));
                if (thumbFile.exists()) {
                    projectViewHolder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(thumbFile.getAbsolutePath()));
                } else {
                    projectViewHolder.thumbnail.setImageDrawable(null);
                }
                // Running stem jobs and downloads that belong to this project.
                Iterable stemJobs = CollectionsKt.toList(StemSeparator.jobs);
                ArrayList<Job> activeStemJobs = new ArrayList<>();
                for (Object obj : stemJobs) {
                    Job job = (Job) obj;
                    if (Intrinsics.areEqual(job.projectId, projectId) && job.isActive()) {
                        activeStemJobs.add(job);
                    }
                }
                Iterable downloads = CollectionsKt.toList(DownloadJobs.jobs);
                ArrayList<PendingDownload> activeDownloads = new ArrayList<>();
                for (Object obj : downloads) {
                    PendingDownload downloadJob = (PendingDownload) obj;
                    if (Intrinsics.areEqual(downloadJob.projectId, projectId) && downloadJob.isRunning()) {
                        activeDownloads.add(downloadJob);
                    }
                }
                int activeCount = activeStemJobs.size() + activeDownloads.size();
                projectViewHolder.overlay.setVisibility(activeCount > 0 ? View.VISIBLE : View.GONE);
                if (activeCount > 0) {
                    double downloadProgress = 0.0;
                    double jobProgress = 0.0;
                    for (Job job : activeStemJobs) {
                        jobProgress += (double) job.progress;
                    }
                    for (PendingDownload downloadJob : activeDownloads) {
                        downloadProgress += (double) downloadJob.progress;
                    }
                    // Averages all active progress values, scales by 100 and clamps to 0..100. A
                    // stem job at 0.5 and a download at 1.0 give (1.5 / 2) * 100 = 75.
                    projectViewHolder.progressIndicator.setProgressCompat(RangesKt.coerceIn((int) ((jobProgress + downloadProgress) / activeCount * 100), 0, 100), true);
                    // Two or more jobs show the count. A single job shows ⬇ for a download or ♪
                    // for a stem job.
                    projectViewHolder.statusText.setText(activeCount > 1 ? String.valueOf(activeCount) : !activeDownloads.isEmpty() ? "⬇" : "♪");
                }
                // Both listeners capture this row's project, so they are replaced on every bind.
                projectViewHolder.itemView.setOnClickListener(new HomeClickListener2(homeActivity, project, 0));
                projectViewHolder.menuButton.setOnClickListener(new HomeClickListener2(homeActivity, project, 1));
                return;
            }
            default: {
                ClipViewHolder clipViewHolder = (ClipViewHolder) viewHolder;
                MediaPickerSheet mediaPickerSheet = (MediaPickerSheet) this.owner;
                PickedFile item = (PickedFile) mediaPickerSheet.displayedItems.get(position);
                clipViewHolder.title.setVisibility(item.showTime ? View.VISIBLE : View.GONE);
                // Formatted even when hidden. 125000 ms reads "2:05", without the leading zero
                // used on project rows.
                clipViewHolder.title.setText(String.format(Locale.US, "%d:%02d", Arrays.copyOf(new Object[]{Long.valueOf((item.duration / 1000) / 60), Long.valueOf((item.duration / 1000) % 60)}, 2)));
                // selectedItems holds uris in tap order, so the badge shows the 1-based pick
                // order: the third uri picked shows "3". A result of -1 means unselected and
                // leaves an empty, plain badge.
                int selectionIndex = mediaPickerSheet.selectedItems.indexOf(item.uri);
                // Audio mode hides the order badge.
                clipViewHolder.subtitle.setVisibility(mediaPickerSheet.mode != PickMode.AUDIO ? View.VISIBLE : View.GONE);
                clipViewHolder.subtitle.setText(selectionIndex >= 0 ? String.valueOf(selectionIndex + 1) : "");
                clipViewHolder.subtitle.setBackgroundResource(selectionIndex >= 0 ? R.drawable.bg_pick_badge_selected : R.drawable.bg_pick_badge);
                clipViewHolder.container.setVisibility(selectionIndex >= 0 ? View.VISIBLE : View.GONE);
                // The tag records which uri this recycled view now shows.
                clipViewHolder.thumbnail.setTag(item.uri);
                Bitmap bitmap = (Bitmap) mediaPickerSheet.imageCache.get(item.uri);
                if (bitmap != null) {
                    clipViewHolder.thumbnail.setImageBitmap(bitmap);
                } else {
                    clipViewHolder.thumbnail.setImageDrawable(null);
                    // The load runs in the activity's lifecycle scope, so it is cancelled when the
                    // activity is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mediaPickerSheet.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ThumbnailLoader2(mediaPickerSheet, item, clipViewHolder, null));
                }
                ActionClickListener3 clickListener = new ActionClickListener3(mediaPickerSheet, item, this, 2);
                clipViewHolder.itemView.setOnClickListener(clickListener);
                return;
            }
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
                return ((HomeActivity) this.owner).items.size();
            default:
                // Follows displayedItems, so the count changes whenever applyFilter replaces that
                // list.
                return ((MediaPickerSheet) this.owner).displayedItems.size();
        }
    }
}
