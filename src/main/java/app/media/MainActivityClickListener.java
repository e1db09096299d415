/*
 * Routes every click from MainActivity's buttons through one onClick, where the actionId fixed at
 * construction picks the action. The actions include dismissing bottom sheets before opening
 * choosers, starting an export coroutine, toggling a clipped audio preview, requesting media
 * permissions, zooming the timeline, play and pause, undo and redo, building the background tasks
 * sheet, applying a typed time range to the selected audio clip, and managing the downloader
 * add-on. All state is read from and written back to the activity's fields, so each case relies on
 * the activity having set up the sheets, timeline, player and views it touches. A field that is
 * still null when its case runs throws UninitializedPropertyAccessException naming it, rather than
 * the click being ignored.
 */
package app.media;

import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.TimelineView;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Click listener shared by MainActivity's buttons; actionId selects the action.
 */
public final class MainActivityClickListener implements View.OnClickListener {
    /**
     * Set by whoever creates the listener. Values 0 to 24 have their own case, and any other value
     * falls into the default branch that updates or installs the downloader add-on.
     */
    public final int actionId;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    /**
     * Each case returns after its action, so one click runs one action. The throw null lines after
     * the exception calls are never reached, because throwUninitializedPropertyAccessException
     * always throws.
     */
    @Override
    public final void onClick(View v) {
        MainActivity activity = this.activity;
        switch (this.actionId) {
            case 0:
                // The audio sheet is closed first, then openAudioChooser is called with true. Case
                // 20 does the same with the sound effects sheet and openSfxChooser.
                BottomSheetDialog audioSheet = activity.audioSheet;
                if (audioSheet != null) {
                    audioSheet.dismiss();
                    activity.openAudioChooser(true);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("audioSheet");
                throw null;
            case 1:
                BottomSheetDialog vocalSheet = activity.vocalSheet;
                if (vocalSheet != null) {
                    vocalSheet.dismiss();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("vocalSheet");
                throw null;
            case 2:
                MainActivity host = this.activity;
                BottomSheetDialog exportSheet = host.exportSheet;
                if (exportSheet != null) {
                    exportSheet.dismiss();
                    // The sheet closes either way, but while an export is already running the
                    // click ends here, so this path cannot start a second export alongside the
                    // first.
                    if (!host.exportRunning) {
                        ArrayList clips = host.clips;
                        ArrayList videosToExport = new ArrayList<>();
                        // Clips whose duration is zero or negative are left out of the export. If
                        // none remain, the user is told to add videos and nothing is launched.
                        for (Object next : clips) {
                            if (((Clip) next).getDuration() > 0L) {
                                videosToExport.add(next);
                            }
                        }
                        if (videosToExport.isEmpty()) {
                            host.showMessage("Add videos first");
                            return;
                        }
                        // The first remaining clip, together with the project aspect ratio and the
                        // chosen resolution, sets the width and height passed to the export.
                        Clip firstVideo = (Clip) CollectionsKt.first(videosToExport);
                        // The chosen resolution chip sets the short side of the output.
                        Pair<Integer, Integer> exportSize = MediaHelper.computeExportSize(firstVideo, host.aspectRatio, host.resolution);
                        int exportWidth = exportSize.getFirst();
                        int exportHeight = exportSize.getSecond();
                        ArrayList audioClips = host.audioClips;
                        // The coroutine receives a fresh list of AudioClip.copy results instead of
                        // host.audioClips itself. Later adds or removals in the activity's list
                        // therefore do not change the list the export reads.
                        ArrayList audioSnapshot = new ArrayList<>(audioClips.size());
                        for (AudioClip audioClip : (ArrayList<AudioClip>) audioClips) {
                            audioSnapshot.add(AudioClip.copy(audioClip, null, null, 0L, 524287));
                        }
                        // Launched on the activity's lifecycle scope, so the export coroutine is
                        // cancelled when that lifecycle is destroyed.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(host), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportCoroutine(videosToExport, host, exportWidth, exportHeight, audioSnapshot, null));
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("exportSheet");
                throw null;
            case 3:
                // The button toggles. While a preview player exists, this click stops it;
                // otherwise it builds a new one for the selected audio clip.
                if (activity.slipPreviewPlayer != null) {
                    activity.stopSlipPreview();
                } else {
                    ArrayList audioList = activity.audioClips;
                    AudioClip selectedAudioClip = (AudioClip) CollectionsKt.getOrNull(audioList, activity.selectedAudio);
                    // When no clip comes back for selectedAudio, the click does nothing.
                    if (selectedAudioClip != null) {
                        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(activity);
                        ExoPlayer preview = playerBuilder.build();
                        // The clipping configuration limits playback to sourceStartMs through
                        // sourceEndMs of the clip's source, so only that range is heard.
                        MediaItem.ClippingConfiguration.Builder clipBuilder = new MediaItem.ClippingConfiguration.Builder();
                        clipBuilder.setStartPositionMs(selectedAudioClip.sourceStartMs);
                        clipBuilder.setEndPositionMs(selectedAudioClip.sourceEndMs);
                        MediaItem.ClippingConfiguration clipConfig = clipBuilder.build();
                        Uri uri = selectedAudioClip.uri;
                        preview.setMediaItem(new MediaItem.Builder().setUri(uri).setClippingConfiguration(clipConfig).build());
                        // The player's volume runs from 0 to 1, so clip volumes above 1.0 are
                        // capped. For example, a clip volume of 1.5 previews at 1.0.
                        preview.setVolume(Math.min(selectedAudioClip.volume, 1.0f));
                        preview.addListener(new SlipPreviewListener(activity));
                        preview.prepare();
                        preview.play();
                        // The next click checks this field to decide between stopping the preview
                        // and starting a new one.
                        activity.slipPreviewPlayer = preview;
                        TextView slipButtonText = activity.btnSlipPreview;
                        if (slipButtonText != null) {
                            slipButtonText.setText("Stop");
                            MaterialButton slipButton = activity.btnSlipPreview;
                            if (slipButton != null) {
                                slipButton.setIconResource(R.drawable.ic_pause);
                                // Once the button shows Stop with the pause icon, slipPreviewTick
                                // is posted on the activity's handler.
                                activity.handler.post(activity.slipPreviewTick);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("btnSlipPreview");
                                throw null;
                            }
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("btnSlipPreview");
                        throw null;
                    }
                }
                return;
            case 4:
                BottomSheetDialog slipSheet = activity.slipSheet;
                if (slipSheet != null) {
                    slipSheet.dismiss();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("slipSheet");
                throw null;
            case 5:
                // The flag is set before the launcher starts, so it records that the request was
                // made before any result arrives.
                activity.permissionRequested = true;
                int sdkInt = Build.VERSION.SDK_INT;
                // API 34 and up asks for video, image and user-selected visual media. API 33 asks
                // for video and image only. Older releases ask for READ_EXTERNAL_STORAGE.
                String[] permissionsToRequest = sdkInt >= 34 ? new String[]{"android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"} : sdkInt >= 33 ? new String[]{"android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"} : new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
                activity.mediaPermissionLauncher.launch(permissionsToRequest);
                return;
            case 6:
                // Case 19 launches the same picker with the same input.
                activity.pickerLauncher.launch(activity.pickerInput);
                return;
            case 7:
                TimelineView timelineView = activity.timeline;
                if (timelineView != null) {
                    // Zoom in multiplies pixelsPerMs by 1.6, and case 8 multiplies it by 0.625,
                    // which is 1/1.6. One of each returns to the start: 0.1 becomes 0.16 and then
                    // 0.1 again.
                    timelineView.animateZoomTo(timelineView.pixelsPerMs * 1.6f);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("timeline");
                throw null;
            case 8:
                TimelineView timelineView2 = activity.timeline;
                if (timelineView2 != null) {
                    timelineView2.animateZoomTo(timelineView2.pixelsPerMs * 0.625f);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("timeline");
                throw null;
            case 9: {
                // Cases 9 and 10 do the same thing.
                activity.closeActivePanel();
                return;
            }
            case 10: {
                activity.closeActivePanel();
                return;
            }
            case 11:
                ArrayList videoList = activity.clips;
                // With no video clips and no audio clips, the button opens the picker to add media
                // instead of playing.
                if (!videoList.isEmpty() || !activity.audioClips.isEmpty()) {
                    // A scrub in progress is committed at the timeline's current position first,
                    // so pause or playback starts from where the user dragged to.
                    if (activity.isScrubbing()) {
                        TimelineView timelineView3 = activity.timeline;
                        if (timelineView3 != null) {
                            activity.commitScrub(timelineView3.getPositionMs());
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("timeline");
                            throw null;
                        }
                    }
                    // When already playing, this click only pauses and notifies the activity, so
                    // the button acts as a play and pause toggle.
                    if (activity.isPlaying()) {
                        DualPlayerController editorPlayer = activity.player;
                        if (editorPlayer != null) {
                            editorPlayer.pause();
                            activity.onPlaybackPaused();
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("player");
                            throw null;
                        }
                    }
                    TimelineView timelineView4 = activity.timeline;
                    if (timelineView4 != null) {
                        long startMs = 0L;
                        long positionMs = timelineView4.getPositionMs();
                        // Near the end, playback restarts from the beginning.
                        if (positionMs >= activity.totalDurationMs() - 50) {
                            TimelineView timelineView5 = activity.timeline;
                            if (timelineView5 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("timeline");
                                throw null;
                            }
                            timelineView5.setPosition(0L);
                            activity.seekAll(0L);
                        } else {
                            startMs = positionMs;
                        }
                        // The video player handles playback only when the start is more than 20 ms
                        // before the video's end and video clips exist. Otherwise, as with a 6000
                        // ms video and a start at 7000 ms, only the audio is played from startMs.
                        if (startMs < activity.getVideoDurationMs() - 20 && !videoList.isEmpty()) {
                            DualPlayerController editorPlayer2 = activity.player;
                            if (editorPlayer2 != null) {
                                editorPlayer2.play();
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }
                        }
                        activity.playAudioFrom(startMs);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("timeline");
                    throw null;
                }
                activity.openPicker(AddTarget.ADD);
                return;
            case 12:
                ArrayDeque undoStack = activity.undoStack;
                // The most recent snapshot is taken from the end of the deque. An empty stack
                // gives null and a message instead.
                TimelineSnapshot undoSnapshot = (TimelineSnapshot) (undoStack.isEmpty() ? null : undoStack.removeLast());
                if (undoSnapshot == null) {
                    activity.showMessage("Nothing to undo");
                    return;
                }
                // The current state goes onto the redo stack before the restore, so a redo right
                // after this undo brings back exactly the state being left. Case 13 mirrors this
                // with the two stacks swapped.
                activity.redoStack.addLast(activity.takeSnapshot());
                activity.restoreSnapshot(undoSnapshot);
                activity.updateUndoButtons();
                return;
            case 13:
                ArrayDeque redoStack = activity.redoStack;
                TimelineSnapshot redoSnapshot = (TimelineSnapshot) (redoStack.isEmpty() ? null : redoStack.removeLast());
                if (redoSnapshot == null) {
                    activity.showMessage("Nothing to redo");
                    return;
                }
                activity.undoStack.addLast(activity.takeSnapshot());
                activity.restoreSnapshot(redoSnapshot);
                activity.updateUndoButtons();
                return;
            case 14: {
                activity.openPicker(AddTarget.ADD);
                return;
            }
            case 15: {
                activity.openAudioChooser(false);
                return;
            }
            case 16: {
                activity.finish();
                return;
            }
            case 17:
                // The new value, the negation of the current one, goes through setOptionEnabled
                // rather than being written to the field directly.
                activity.setOptionEnabled(!activity.optionEnabled);
                return;
            case 18:
                BottomSheetDialog taskDialog = activity.tasksDialog;
                // The sheet is built only on the first click and cached in tasksDialog. Later
                // clicks reuse it and only refresh its job list.
                if (taskDialog == null) {
                    taskDialog = new BottomSheetDialog(activity);
                    int pad = activity.dp(18);
                    LinearLayout lin = new LinearLayout(activity);
                    lin.setOrientation(LinearLayout.VERTICAL);
                    lin.setPadding(pad, activity.dp(20), pad, activity.dp(24));
                    TextView head = new TextView(activity);
                    head.setText("Background tasks");
                    head.setTextSize(17.0f);
                    head.setTextColor(-1);
                    head.setGravity(Gravity.CENTER);
                    head.setTypeface(head.getTypeface(), 1);
                    head.setPadding(0, 0, 0, activity.dp(4));
                    lin.addView(head);
                    TextView sub = new TextView(activity);
                    sub.setText("They keep running while you edit.");
                    sub.setTextSize(13.0f);
                    sub.setTextColor(-6645088);
                    sub.setGravity(Gravity.CENTER);
                    sub.setPadding(0, 0, 0, activity.dp(14));
                    lin.addView(sub);
                    // This empty box is stored as activity.tasksList, where refreshTasks fills in
                    // the jobs each time the sheet is shown.
                    LinearLayout jobsBox = new LinearLayout(activity);
                    jobsBox.setOrientation(LinearLayout.VERTICAL);
                    lin.addView(jobsBox);
                    LinearLayout actions = new LinearLayout(activity);
                    actions.setOrientation(LinearLayout.HORIZONTAL);
                    actions.setPadding(0, activity.dp(10), 0, 0);
                    ContextThemeWrapper stopWrap = new ContextThemeWrapper(activity, R.style.ThemeOverlay_Creativity_StopAllButton);
                    MaterialButton stopAll = new MaterialButton(stopWrap, null);
                    stopAll.setText("Stop all");
                    stopAll.setTextColor(-30070);
                    // The Stop all handler is given the same dialog instance that is being built
                    // here.
                    stopAll.setOnClickListener(new ClickHandler(activity, taskDialog, 3));
                    // Both buttons get width 0 with weight 1, so they split the row evenly.
                    actions.addView(stopAll, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    MaterialButton keepGoing = new MaterialButton(activity, null);
                    keepGoing.setText("Keep going");
                    // A final copy is needed because taskDialog is reassigned above and so cannot
                    // be captured by the lambda directly.
                    final BottomSheetDialog shownDialog = taskDialog;
                    keepGoing.setOnClickListener(view -> shownDialog.dismiss());
                    ViewGroup.MarginLayoutParams keepLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    keepLp.setMarginStart(activity.dp(8));
                    actions.addView(keepGoing, keepLp);
                    lin.addView(actions);
                    taskDialog.setContentView(lin);
                    activity.tasksList = jobsBox;
                    activity.tasksDialog = taskDialog;
                }
                // Runs on every open, including the first, so the list is filled before the sheet
                // appears.
                activity.refreshTasks();
                taskDialog.show();
                return;
            case 19:
                // Same as case 6.
                activity.pickerLauncher.launch(activity.pickerInput);
                return;
            case 20:
                BottomSheetDialog sfxSheet = activity.sfxSheet;
                if (sfxSheet != null) {
                    sfxSheet.dismiss();
                    activity.openSfxChooser(true);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("sfxSheet");
                throw null;
            case 21:
                ArrayList audioTracks = activity.audioClips;
                // When selectedAudio has no clip at that index, getOrNull gives null and the click
                // does nothing.
                AudioClip clip = (AudioClip) CollectionsKt.getOrNull(audioTracks, activity.selectedAudio);
                if (clip != null) {
                    AppCompatEditText from = activity.rangeFrom;
                    if (from != null) {
                        Editable fromText = from.getText();
                        String fromString = fromText != null ? fromText.toString() : null;
                        // If parseTime returns null for any of the three fields, the format hint
                        // is shown further down and nothing is applied.
                        Long fromMs = MainActivity.parseTime(fromString);
                        AppCompatEditText to = activity.rangeTo;
                        if (to != null) {
                            Editable toText = to.getText();
                            Long toMs = MainActivity.parseTime(toText != null ? toText.toString() : null);
                            AppCompatEditText place = activity.rangePlace;
                            if (place != null) {
                                Editable placeText = place.getText();
                                Long placeMs = MainActivity.parseTime(placeText != null ? placeText.toString() : null);
                                if (fromMs != null && toMs != null && placeMs != null) {
                                    long durationMs = clip.durationMs;
                                    // A start at or past the song's length is rejected. For a
                                    // 30000 ms song, a From of 30000 fails.
                                    if (fromMs.longValue() >= durationMs) {
                                        activity.showMessage("The song is only " + MainActivity.formatTime(durationMs) + " long");
                                        return;
                                    }
                                    // To is clamped to the song's length, and the clamped range
                                    // must still span at least 100 ms. With a 30000 ms song, From
                                    // 5000 and To 40000 become 5000 to 30000, while From 5000 and
                                    // To 5050 leave 50 ms and are rejected.
                                    long endMs = Math.min(toMs.longValue(), durationMs);
                                    if (endMs - fromMs.longValue() < 100) {
                                        activity.showMessage("\"To\" must be after \"From\"");
                                        return;
                                    }
                                    // The snapshot is taken before any field changes but pushed
                                    // onto the undo stack only once the edit succeeds, so a
                                    // rejected edit leaves no undo entry.
                                    TimelineSnapshot undoBefore = activity.takeSnapshot();
                                    long oldStart = clip.sourceStartMs;
                                    long oldEnd = clip.sourceEndMs;
                                    long placement = clip.timelineStartMs;
                                    int oldLane = clip.lane;
                                    clip.sourceStartMs = fromMs.longValue();
                                    clip.sourceEndMs = endMs;
                                    clip.timelineStartMs = placeMs.longValue();
                                    // If the new placement collides in the clip's lane,
                                    // findFreeLane is asked for another one. When it returns null,
                                    // all four fields are put back, so the clip ends exactly as it
                                    // was before the click.
                                    if (activity.hasCollision(clip, clip.lane)) {
                                        Integer newLane = activity.findFreeLane(clip);
                                        if (newLane == null) {
                                            clip.sourceStartMs = oldStart;
                                            clip.sourceEndMs = oldEnd;
                                            clip.timelineStartMs = placement;
                                            clip.lane = oldLane;
                                            activity.showMessage("Another clip is in the way and all layers are full");
                                            return;
                                        }
                                        clip.lane = newLane.intValue();
                                    }
                                    // The undo entry is recorded before the timeline, audio
                                    // preview and audio list refresh from the changed clip.
                                    activity.pushUndo(undoBefore);
                                    activity.refreshTimeline();
                                    AudioPreview audioPreview = activity.audioPreview;
                                    if (audioPreview != null) {
                                        audioPreview.resync();
                                        activity.refreshAudioList();
                                        activity.showAudioPanel((AudioClip) audioTracks.get(activity.selectedAudio));
                                        // The warning appears when the placed range ends past the
                                        // video's end and video clips exist. For example, From
                                        // 5000 To 25000 placed at 0 ends at 20000, beyond a 15000
                                        // ms video.
                                        if (endMs - fromMs.longValue() + placeMs.longValue() > activity.getVideoDurationMs() && !activity.clips.isEmpty()) {
                                            activity.showMessage("Applied. The part after the video end will be cut on export.");
                                        } else {
                                            String fromLabel = MainActivity.formatTime(fromMs.longValue());
                                            String toLabel = MainActivity.formatTime(endMs);
                                            String placeLabel = MainActivity.formatTime(placeMs.longValue());
                                            activity.showMessage("Applied: " + fromLabel + " \u2013 " + toLabel + " at " + placeLabel);
                                        }
                                        // The adjust sheet closes only after a successful apply,
                                        // so rejected input leaves it open for correction.
                                        BottomSheetDialog adjustSheet = activity.adjustSheet;
                                        if (adjustSheet != null) {
                                            adjustSheet.dismiss();
                                            return;
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("adjustSheet");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("audioPreview");
                                    throw null;
                                }
                                activity.showMessage("Use times like 1:05 or 0:12.5");
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("rangePlace");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("rangeTo");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("rangeFrom");
                    throw null;
                }
                return;
            case 22:
                BottomSheetDialog audioSheet2 = activity.audioSheet;
                if (audioSheet2 != null) {
                    audioSheet2.dismiss();
                    String[] audioMimes = {"audio/*"};
                    activity.audioPickerLauncher.launch(audioMimes);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("audioSheet");
                throw null;
            case 23:
                BottomSheetDialog audioSheet3 = activity.audioSheet;
                if (audioSheet3 != null) {
                    audioSheet3.dismiss();
                    // This case goes through openPicker with the AUDIO target instead of the audio
                    // launcher used in case 22.
                    activity.openPicker(AddTarget.AUDIO);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("audioSheet");
                throw null;
            case 24:
                // The callback passed along is a MainActivityAction with id 0, bound to this
                // activity.
                MediaHelper.manageAddOn(activity, LifecycleOwnerKt.getLifecycleScope(activity), AddonType.DOWNLOADER, new MainActivityAction(activity, 0));
                return;
            default:
                // No add-on work starts while downloads are in progress.
                if (activity.downloadInProgress) {
                    activity.showMessage("Wait for the downloads to finish");
                    return;
                }
                // An installed downloader shows a status and is updated in a coroutine on the
                // lifecycle scope. A missing one is passed to installAddOn instead.
                if (AddOnInstaller.isInstalled(activity, AddonType.DOWNLOADER)) {
                    activity.showStatus("Updating yt-dlp…");
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateCheckJob(activity, null));
                    return;
                } else {
                    MediaHelper.installAddOn(activity, LifecycleOwnerKt.getLifecycleScope(activity), AddonType.DOWNLOADER, new EditorActionRunner(activity, 20));
                    return;
                }
        }
    }
}
