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

/**
 * One adapter for two lists. viewType 0 shows HomeActivity projects, and any other value shows the
 * MediaPickerSheet's displayed items. The owner must be of the matching type or the casts fail.
 */
public final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int viewType;
    public final Object owner;

    public MediaAdapter(Object obj, int i) {
        this.viewType = i;
        this.owner = obj;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (this.viewType) {
            case 0:
                LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
                View inflate = from.inflate(R.layout.item_project, viewGroup, false);
                return new ProjectViewHolder(inflate);
            default:
                View inflate2 = ((MediaPickerSheet) this.owner).activity.getLayoutInflater().inflate(R.layout.item_pick, viewGroup, false);
                return new ClipViewHolder(inflate2);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch (this.viewType) {
            case 0: {
                ProjectViewHolder projectViewHolder = (ProjectViewHolder) viewHolder;
                HomeActivity homeActivity = (HomeActivity) this.owner;
                ProjectSummary projectItem2 = (ProjectSummary) homeActivity.items.get(i);
                projectViewHolder.titleText.setText(projectItem2.name);
                projectViewHolder.dateText.setText(homeActivity.DATE.format(new Date(projectItem2.updatedAt)));
                // Minutes are not wrapped at 60, and integer division drops partial seconds.
                // 3725000 ms shows "62:05", and 59999 ms shows "00:59".
                projectViewHolder.durationText.setText("✂ " + projectItem2.clipCount + " clip(s) • " + projectItem2.layerCount + " layer item(s) • " + String.format(Locale.US, "%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf((projectItem2.durationMs / 1000) / 60), Long.valueOf((projectItem2.durationMs / 1000) % 60)}, 2)));
                String str = projectItem2.id;
                Context context = projectViewHolder.itemView.getContext();
                // The thumbnail lives at files/projects/<id>.jpg. The folder is created on every
                // bind if absent.
                File file = new File(context.getFilesDir(), "projects");
                file.mkdirs();
                File file2 = new File(file, str.concat(".jpg"));
                if (file2.exists()) {
                    projectViewHolder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(file2.getAbsolutePath()));
                } else {
                    // Cleared so a recycled row does not keep the previous project's picture.
                    projectViewHolder.thumbnail.setImageDrawable(null);
                }
                // Running stem jobs and downloads that belong to this project.
                Iterable list = CollectionsKt.toList(StemSeparator.jobs);
                ArrayList<Job> arrayList = new ArrayList<>();
                for (Object obj : list) {
                    Job job = (Job) obj;
                    if (Intrinsics.areEqual(job.projectId, str) && job.isActive()) {
                        arrayList.add(job);
                    }
                }
                Iterable list2 = CollectionsKt.toList(DownloadJobs.jobs);
                ArrayList<PendingDownload> arrayList2 = new ArrayList<>();
                for (Object obj : list2) {
                    PendingDownload downloadJob = (PendingDownload) obj;
                    if (Intrinsics.areEqual(downloadJob.projectId, str) && downloadJob.isRunning()) {
                        arrayList2.add(downloadJob);
                    }
                }
                // Progress values are averaged over all active jobs, then scaled by 100. A stem
                // job at 0.5 and a download at 0.25 give (0.75 / 2) * 100 = 37.
                int size = arrayList.size() + arrayList2.size();
                // With no active jobs the overlay is hidden and progress and badge are left
                // untouched.
                projectViewHolder.overlay.setVisibility(size > 0 ? 0 : 8);
                if (size > 0) {
                    double downloadProgress = 0.0;
                    double jobProgress = 0.0;
                    for (Job job : arrayList) {
                        jobProgress += (double) job.progress;
                    }
                    for (PendingDownload downloadJob : arrayList2) {
                        downloadProgress += (double) downloadJob.progress;
                    }
                    projectViewHolder.progressIndicator.setProgressCompat(RangesKt.coerceIn((int) ((jobProgress + downloadProgress) / size * 100), 0, 100), true);
                    // The badge shows the job count when there is more than one. For a single job
                    // it shows an arrow for a download or a note for a stem job.
                    projectViewHolder.statusText.setText(size > 1 ? String.valueOf(size) : !arrayList2.isEmpty() ? "⬇" : "♪");
                }
                projectViewHolder.itemView.setOnClickListener(new HomeClickListener2(homeActivity, projectItem2, 0));
                projectViewHolder.menuButton.setOnClickListener(new HomeClickListener2(homeActivity, projectItem2, 1));
                return;
            }
            default: {
                ClipViewHolder clipViewHolder = (ClipViewHolder) viewHolder;
                MediaPickerSheet mediaPickerSheet = (MediaPickerSheet) this.owner;
                PickedFile mediaItem2 = (PickedFile) mediaPickerSheet.displayedItems.get(i);
                clipViewHolder.title.setVisibility(mediaItem2.showTime ? 0 : 8);
                // Picker time is m:ss, so 65000 ms shows "1:05".
                clipViewHolder.title.setText(String.format(Locale.US, "%d:%02d", Arrays.copyOf(new Object[]{Long.valueOf((mediaItem2.duration / 1000) / 60), Long.valueOf((mediaItem2.duration / 1000) % 60)}, 2)));
                // The badge number is the selection order: the first selected item shows "1", and
                // unselected items show nothing. The badge is hidden in AUDIO mode.
                int indexOf = mediaPickerSheet.selectedItems.indexOf(mediaItem2.uri);
                clipViewHolder.subtitle.setVisibility(mediaPickerSheet.mode != PickMode.AUDIO ? 0 : 8);
                clipViewHolder.subtitle.setText(indexOf >= 0 ? String.valueOf(indexOf + 1) : "");
                clipViewHolder.subtitle.setBackgroundResource(indexOf >= 0 ? 2131230853 : 2131230852);
                clipViewHolder.container.setVisibility(indexOf >= 0 ? 0 : 8);
                // The tag records which uri this recycled cell currently holds.
                clipViewHolder.thumbnail.setTag(mediaItem2.uri);
                Bitmap bitmap = (Bitmap) mediaPickerSheet.imageCache.get(mediaItem2.uri);
                if (bitmap != null) {
                    clipViewHolder.thumbnail.setImageBitmap(bitmap);
                } else {
                    // Cleared so the cell does not show the previous item's image while its bitmap
                    // is loaded.
                    clipViewHolder.thumbnail.setImageDrawable(null);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mediaPickerSheet.activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ThumbnailLoader2(mediaPickerSheet, mediaItem2, clipViewHolder, null));
                }
                ActionClickListener3 actionClickListener3 = new ActionClickListener3(mediaPickerSheet, mediaItem2, this, 2);
                clipViewHolder.itemView.setOnClickListener(actionClickListener3);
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
                return ((MediaPickerSheet) this.owner).displayedItems.size();
        }
    }
}
