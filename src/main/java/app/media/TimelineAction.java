/*
 * Runs timeline-editing commands for an editor screen. Each instance pairs a MainActivity with a
 * fixed action number, and invoke() switches on that number. Editing cases look up the selected
 * video clip or audio clip by index in the activity's lists. Those that change a clip first push
 * an undo snapshot, then resync the audio preview and/or refresh the timeline so the view and
 * players pick up the change. Menu cases (6, 7, 16, 25) return ActionItem lists whose callbacks
 * are more numbered actions. Other cases fill and show bottom sheets held in activity fields. No
 * state is kept here beyond the two final fields.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.TimelineView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Runs the editor action selected by {@code actionId}; the menu cases return their action items.
 */
public final class TimelineAction implements Function0<Object> {
    /**
     * Chooses the switch branch in invoke(). It is fixed at construction, so each menu item gets
     * its own instance carrying the number it should run.
     */
    public final int actionId;
    /**
     * Every clip list, selection index, view and sheet these cases touch lives on this activity.
     * This class only reads and writes them.
     */
    public final MainActivity activity;

    public TimelineAction(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    /**
     * Runs the branch for actionId. Menu cases return a list of ActionItem; every other case
     * returns Unit.INSTANCE after its side effects. Cases that need a selection do nothing when the
     * selected index finds no clip.
     */
    @Override
    public final Object invoke() {
        // Every later lookup of the timeline, player, sheets or labels goes through the activity's
        // fields. The Intrinsics checks throw UninitializedPropertyAccessException naming the
        // field when one is still null, instead of continuing with a null view.
        MainActivity activity = this.activity;
        // Numbers 0 to 28 have their own branches. Any other value falls to the default branch and
        // resets the view.
        switch (this.actionId) {
            case 0:
                // A null result means nothing usable was entered. The case then does nothing and
                // pushes no undo entry.
                Long durationInput = activity.parseDurationInput();
                if (durationInput != null) {
                    long durationMs = durationInput.longValue();
                    // The snapshot is taken before the clip is changed, so undo brings back the
                    // untrimmed clip.
                    activity.pushUndo(activity.takeSnapshot());
                    Clip clip = (Clip) activity.clips.get(activity.selectedClip);
                    // The entered duration moves the source start later. For example, startMs 2000
                    // with an input of 1500 becomes 3500, dropping 1.5 s from the front of the
                    // clip.
                    clip.startMs += durationMs;
                    // After a start trim, the playhead jumps to the clip's timeline start. After
                    // an end trim it stays where it was. The refresh hands the new trim to the
                    // timeline and the player.
                    activity.refreshTimeline(activity.computeTimelineStart(activity.selectedClip));
                }
                return Unit.INSTANCE;
            case 1:
                Long durationInput2 = activity.parseDurationInput();
                if (durationInput2 != null) {
                    long durationMs2 = durationInput2.longValue();
                    activity.pushUndo(activity.takeSnapshot());
                    Clip clip1 = (Clip) activity.clips.get(activity.selectedClip);
                    // Here the input is the length to keep, measured from the current start, not
                    // an amount to cut. For example, startMs 2000 and an input of 5000 set endMs
                    // to 7000.
                    clip1.endMs = clip1.startMs + durationMs2;
                    TimelineView timelineView = activity.timeline;
                    if (timelineView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("timeline");
                        throw null;
                    }
                    // Refreshing at the timeline's own position leaves the playhead where it was
                    // while the new end is pushed out.
                    activity.refreshTimeline(timelineView.getPositionMs());
                }
                return Unit.INSTANCE;
            case 2:
                // A step of -1 moves the selected clip one place left in the clip order.
                activity.moveClip(-1);
                return Unit.INSTANCE;
            case 3:
                // A step of 1 moves it one place right.
                activity.moveClip(1);
                return Unit.INSTANCE;
            case 4:
                int clipIndex = activity.selectedClip;
                // getOrNull yields null for -1 or any index past the list, so the case does
                // nothing when no video clip is selected.
                Clip clip2 = (Clip) CollectionsKt.getOrNull(activity.clips, clipIndex);
                if (clip2 != null) {
                    // Only the text after the last dot is dropped. "beach.mp4" becomes "beach
                    // (audio)", and a name with no dot is kept whole before the suffix.
                    String audioName = StringsKt.substringBeforeLast(clip2.name, ".", clip2.name).concat(" (audio)");
                    // The new audio clip reuses the video clip's source uri and trim window. Its
                    // timeline start is computed from the clip's index, so it lines up under the
                    // video it came from.
                    AudioClip audio = new AudioClip(
                            clip2.uri, audioName, clip2.durationMs,
                            clip2.startMs, clip2.endMs, activity.computeTimelineStart(clipIndex),
                            0f, false, false, 0, 0, false, 524160
                    );
                    // A free lane is searched before the undo snapshot. When every lane is taken,
                    // the user only gets a toast and no undo entry is pushed.
                    Integer lane = activity.findFreeLane(audio);
                    if (lane != null) {
                        int laneIndex = lane.intValue();
                        activity.pushUndo(activity.takeSnapshot());
                        // Lanes are zero-based here. The toast below adds 1, so lane 0 is shown as
                        // layer 1.
                        audio.lane = laneIndex;
                        // The sound moves rather than doubles: the audio clip takes the clip's
                        // volume and the video clip is set to silent.
                        audio.volume = clip2.volume;
                        clip2.volume = 0f;
                        ArrayList<AudioClip> audioClips = activity.audioClips;
                        audioClips.add(audio);
                        activity.rebuildAudioClips();
                        // Selection switches from the video clip to the new audio clip. Its index
                        // is looked up after rebuildAudioClips instead of being taken as the last
                        // position in the list.
                        activity.selectedClip = -1;
                        activity.selectedAudio = audioClips.indexOf(audio);
                        AudioPreview audioPreview = activity.audioPreview;
                        if (audioPreview == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("audioPreview");
                            throw null;
                        }
                        // The audio preview is resynced before the timeline refresh, so the
                        // players pick up the new clip alongside the muted video clip.
                        audioPreview.resync();
                        TimelineView timelineView2 = activity.timeline;
                        if (timelineView2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("timeline");
                            throw null;
                        }
                        // The players take the muted clip and the timeline the new selection.
                        activity.refreshTimeline(timelineView2.getPositionMs());
                        activity.showToast("Audio detached to layer " + (laneIndex + 1) + ". Cut and move it separately.");
                    } else {
                        activity.showToast("All audio layers are full here");
                    }
                }
                return Unit.INSTANCE;
            case 5:
                Clip clip3 = (Clip) CollectionsKt.getOrNull(activity.clips, activity.selectedClip);
                if (clip3 != null) {
                    TextView textView = activity.audioVolTitle;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audioVolTitle");
                        throw null;
                    }
                    // The volume sheet is shared with the audio-clip volume case. Only the title
                    // prefix differs here.
                    textView.setText("Clip volume • " + clip3.name);
                    Slider slider = activity.audioVolume;
                    if (slider == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audioVolume");
                        throw null;
                    }
                    // The slider snaps to steps of 0.05 and is clamped to 0..2. A volume of 0.83
                    // gives round(16.6) = 17, so the slider sits at 0.85.
                    slider.setValue(RangesKt.coerceIn(Math.round(clip3.volume * 20) / 20.0f, 0.0f, 2.0f));
                    TextView textView2 = activity.audioVolLabel;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audioVolLabel");
                        throw null;
                    }
                    // The label is computed from the unrounded volume and truncated. With 0.83 it
                    // reads 83% while the slider shows 0.85.
                    textView2.setText("Volume  " + (int) (clip3.volume * 100) + "%");
                    BottomSheetDialog bottomSheet = activity.audioVolSheet;
                    if (bottomSheet == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audioVolSheet");
                        throw null;
                    }
                    activity.showSheet(bottomSheet);
                }
                return Unit.INSTANCE;
            case 6:
                // Menu for a selected video clip. Each item's number picks the case run in its
                // action class, so renumbering a case here changes what these menus do. Done, Split,
                // Delete and Mute clip are EditorActionRunner's video cases (24, 26, default, 25).
                return CollectionsKt.listOf(new ActionItem[]{new ActionItem(R.drawable.ic_check, "Done", new EditorActionRunner(activity, 24)), new ActionItem(R.drawable.ic_scissors, "Split", new EditorActionRunner(activity, 26)), new ActionItem(R.drawable.ic_trash, "Delete", new EditorActionRunner(activity, 28)), new ActionItem(R.drawable.ic_copy_plus, "Duplicate", new ClipEditAction(activity, 1)), new ActionItem(R.drawable.ic_trim_start, "Trim start", new TimelineAction(activity, 0)), new ActionItem(R.drawable.ic_trim_end, "Trim end", new TimelineAction(activity, 1)), new ActionItem(R.drawable.ic_arrow_left, "Move left", new TimelineAction(activity, 2)), new ActionItem(R.drawable.ic_arrow_right, "Move right", new TimelineAction(activity, 3)), new ActionItem(R.drawable.ic_music, "Extract audio", new TimelineAction(activity, 4)), new ActionItem(R.drawable.ic_volume, "Volume", new TimelineAction(activity, 5)), new ActionItem(R.drawable.ic_mute, "Mute clip", new EditorActionRunner(activity, 25))});
            case 7:
                return CollectionsKt.listOf(new ActionItem[]{new ActionItem(R.drawable.ic_check, "Done", new TimelineAction(activity, 8)), new ActionItem(R.drawable.ic_scissors, "Split", new TimelineAction(activity, 14)), new ActionItem(R.drawable.ic_trash, "Delete", new TimelineAction(activity, 15)), new ActionItem(R.drawable.ic_copy_plus, "Copy next", new TimelineAction(activity, 17)), new ActionItem(R.drawable.ic_volume, "Volume", new TimelineAction(activity, 18)), new ActionItem(R.drawable.ic_mute, "Mute", new TimelineAction(activity, 19)), new ActionItem(R.drawable.ic_fade, "Fade", new TimelineAction(activity, 20)), new ActionItem(R.drawable.ic_slip, "Slip", new TimelineAction(activity, 21)), new ActionItem(R.drawable.ic_slider, "Adjust", new TimelineAction(activity, 22)), new ActionItem(R.drawable.ic_voice_wave, "Vocals", new TimelineAction(activity, 23)), new ActionItem(R.drawable.ic_trim_start, "Trim start", new TimelineAction(activity, 9)), new ActionItem(R.drawable.ic_trim_end, "Trim end", new TimelineAction(activity, 10)), new ActionItem(R.drawable.ic_arrow_right, "To playhead", new TimelineAction(activity, 11)), new ActionItem(R.drawable.ic_loop, "Loop to end", new TimelineAction(activity, 12)), new ActionItem(R.drawable.ic_export, "Save .m4a", new TimelineAction(activity, 13))});
            case 8:
                // Done clears the audio selection. The argument-free refresh then redraws without
                // a chosen playhead position.
                activity.selectedAudio = -1;
                activity.refreshTimeline();
                return Unit.INSTANCE;
            case 9:
                activity.trimStartAtPlayhead();
                return Unit.INSTANCE;
            case 10:
                activity.trimEndAtPlayhead();
                return Unit.INSTANCE;
            case 11:
                // "To playhead": the selected layer moves to start at the playhead.
                activity.moveToPlayhead();
                return Unit.INSTANCE;
            case 12:
                ArrayList<AudioClip> audioClips2 = activity.audioClips;
                // Loop to end fills the rest of the video with back-to-back copies of the selected
                // audio clip on its own lane.
                AudioClip audioClip = (AudioClip) CollectionsKt.getOrNull(audioClips2, activity.selectedAudio);
                if (audioClip != null) {
                    long videoDurationMs = activity.getVideoDurationMs();
                    // When the clip already ends at or past the video's length, nothing is copied
                    // and no undo entry is pushed.
                    if (videoDurationMs > audioClip.getTimelineEndMs()) {
                        activity.pushUndo(activity.takeSnapshot());
                        // copies counts only the copies added. It drives the toast and, with
                        // timelineEndMs, the loop's stop test.
                        int copies = 0;
                        long timelineEndMs = audioClip.getTimelineEndMs();
                        // Repeat the clip back to back up to the video end, at most 200 copies
                        while (true) {
                            // The loop stops once the copies reach the video end or after 200
                            // copies, so a very short clip cannot add without limit.
                            if (timelineEndMs >= videoDurationMs || copies >= 200) {
                                break;
                            }
                            AudioClip copy = audioClip.withNewId();
                            copy.timelineStartMs = timelineEndMs;
                            // The collision test is made on the copy before it is shortened, on
                            // the source clip's lane. The first blocked slot ends the whole loop.
                            if (activity.hasCollision(copy, audioClip.lane)) {
                                break;
                            }
                            // The last copy is cut to fit the video. If a copy keeps a 3000 ms
                            // source range, a 3000 ms clip on an 8000 ms video yields one full
                            // copy at 3000, then one cut to 2000 ms at 6000, giving copies = 2.
                            if (copy.getSourceDuration() + timelineEndMs > videoDurationMs) {
                                copy.sourceEndMs = (videoDurationMs - timelineEndMs) + copy.sourceStartMs;
                            }
                            // A remainder under 100 ms is not added. For example, 50 ms left
                            // before the video end ends the loop with no sliver clip.
                            if (copy.getSourceDuration() < 100) {
                                break;
                            }
                            copy.lane = audioClip.lane;
                            audioClips2.add(copy);
                            // The next copy starts where this one ends, using its possibly
                            // shortened length.
                            timelineEndMs += copy.getSourceDuration();
                            copies++;
                        }
                        // The rebuild and resync run even when no copy was added. The undo
                        // snapshot pushed above stays in that case too.
                        activity.rebuildAudioClips();
                        AudioPreview audioPreview2 = activity.audioPreview;
                        if (audioPreview2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("audioPreview");
                            throw null;
                        }
                        audioPreview2.resync();
                        activity.refreshTimeline();
                        // A count of zero means the first slot was blocked or too short, which
                        // this toast reports.
                        activity.showToast(copies > 0 ? "Looped " + copies + " time(s) to the end" : "Something is in the way on this layer");
                    } else {
                        activity.showToast("Already reaches the end of the video");
                    }
                }
                return Unit.INSTANCE;
            case 13:
                // While activity.saving is true, the save dialog is not opened, so a second save
                // cannot start during the first.
                if (!activity.saving) {
                    AudioClip audioClip2 = (AudioClip) CollectionsKt.getOrNull(activity.audioClips, activity.selectedAudio);
                    if (audioClip2 != null) {
                        TextInputEditText textInputEditText = new TextInputEditText(activity, null);
                        // The field is prefilled from the clip's name, with a prefixed timestamped
                        // name passed to buildFileName as the other argument.
                        textInputEditText.setText(MainActivity.buildFileName(audioClip2.name, "CreativityPro_audio_".concat(MainActivity.timestampSuffix())));
                        FrameLayout layout = new FrameLayout(activity);
                        // The field gets 20 dp of side padding, half that on top and none at the
                        // bottom, inside the dialog's custom view.
                        int dp = activity.dp(20);
                        layout.setPadding(dp, dp / 2, dp, 0);
                        layout.addView(textInputEditText);
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                                .setTitle("Save audio as (.m4a)")
                                .setView(layout);
                        builder.setNegativeButton("Cancel", null);
                        // The Save listener receives the clip and the text field. Cancel passes a
                        // null listener, so it only closes the dialog.
                        builder.setPositiveButton("Save", new DialogClickListener2(activity, audioClip2, textInputEditText));
                        builder.show();
                    }
                }
                return Unit.INSTANCE;
            case 14:
                // Split is given the selected audio index directly, so it works on the audio clip,
                // not on a video clip.
                activity.splitAt(activity.selectedAudio);
                return Unit.INSTANCE;
            case 15:
                // The removal itself happens in deleteSelected.
                activity.deleteSelected();
                return Unit.INSTANCE;
            case 16:
                // Menu for a selected overlay: EditorActionRunner's overlay cases (9 Done, 12 Split, 10
                // Delete, 11 Duplicate, 16/17 layouts, 18 Use its audio) and this class's trims (9, 10)
                // and "To playhead" (11).
                return CollectionsKt.listOf(new ActionItem[]{new ActionItem(R.drawable.ic_check, "Done", new EditorActionRunner(activity, 9)), new ActionItem(R.drawable.ic_scissors, "Split", new EditorActionRunner(activity, 12)), new ActionItem(R.drawable.ic_trash, "Delete", new EditorActionRunner(activity, 10)), new ActionItem(R.drawable.ic_copy_plus, "Duplicate", new EditorActionRunner(activity, 11)), new ActionItem(R.drawable.ic_trim_start, "Trim start", new TimelineAction(activity, 9)), new ActionItem(R.drawable.ic_trim_end, "Trim end", new TimelineAction(activity, 10)), new ActionItem(R.drawable.ic_arrow_right, "To playhead", new TimelineAction(activity, 11)), new ActionItem(R.drawable.ic_expand, "Full screen", new EditorActionRunner(activity, 16)), new ActionItem(R.drawable.ic_video_pip, "Small (PiP)", new EditorActionRunner(activity, 17)), new ActionItem(R.drawable.ic_music, "Use its audio", new EditorActionRunner(activity, 18))});
            case 17:
                // The Copy next item of the audio menu runs this case.
                activity.copyNext();
                return Unit.INSTANCE;
            case 18:
                ArrayList<AudioClip> audioClips3 = activity.audioClips;
                // This mirrors case 5 but reads the selected audio clip. The same sheet, slider
                // and label are reused with a "Volume •" title.
                AudioClip audioClip3 = (AudioClip) CollectionsKt.getOrNull(audioClips3, activity.selectedAudio);
                if (audioClip3 != null) {
                    TextView textView3 = activity.audioVolTitle;
                    if (textView3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audioVolTitle");
                        throw null;
                    }
                    textView3.setText("Volume • " + audioClip3.name);
                    Slider slider2 = activity.audioVolume;
                    if (slider2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audioVolume");
                        throw null;
                    }
                    // The same 0.05 snapping and 0..2 clamp as the video-clip volume apply here.
                    slider2.setValue(RangesKt.coerceIn(Math.round(audioClip3.volume * 20) / 20.0f, 0.0f, 2.0f));
                    TextView textView4 = activity.audioVolLabel;
                    if (textView4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audioVolLabel");
                        throw null;
                    }
                    textView4.setText("Volume  " + (int) (audioClip3.volume * 100) + "%");
                    BottomSheetDialog bottomSheet2 = activity.audioVolSheet;
                    if (bottomSheet2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audioVolSheet");
                        throw null;
                    }
                    activity.showSheet(bottomSheet2);
                }
                return Unit.INSTANCE;
            case 19:
                ArrayList<AudioClip> audioClips4 = activity.audioClips;
                AudioClip audioClip4 = (AudioClip) CollectionsKt.getOrNull(audioClips4, activity.selectedAudio);
                if (audioClip4 != null) {
                    activity.pushUndo(activity.takeSnapshot());
                    // Mute is a toggle, not a restore. Any volume above zero becomes 0, and 0
                    // becomes 1.0, so a clip at 0.6 comes back at 1.0 after two taps.
                    audioClip4.volume = audioClip4.volume > 0.0f ? 0.0f : 1.0f;
                    View view = activity.timeline;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("timeline");
                        throw null;
                    }
                    // Only the timeline is redrawn here. No preview resync or timeline refresh
                    // follows the volume change.
                    view.invalidate();
                    activity.showToast(audioClip4.volume == 0.0f ? "This part is muted" : "This part is unmuted");
                }
                return Unit.INSTANCE;
            case 20:
                ArrayList<AudioClip> audioClips5 = activity.audioClips;
                AudioClip audioClip5 = (AudioClip) CollectionsKt.getOrNull(audioClips5, activity.selectedAudio);
                if (audioClip5 != null) {
                    TextView textView5 = activity.fadeTitle;
                    if (textView5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fadeTitle");
                        throw null;
                    }
                    textView5.setText("Fade • " + audioClip5.name);
                    Slider slider3 = activity.fadeIn;
                    if (slider3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fadeIn");
                        throw null;
                    }
                    // Fades are stored in ms and shown in seconds with one decimal, clamped to
                    // 0..5. For example, 1234 ms gives round(12.34) = 12, which is 1.2 s.
                    slider3.setValue(RangesKt.coerceIn(Math.round(audioClip5.fadeInMs / 100.0) / 10.0f, 0.0f, 5.0f));
                    Slider slider4 = activity.fadeOut;
                    if (slider4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fadeOut");
                        throw null;
                    }
                    slider4.setValue(RangesKt.coerceIn(Math.round(audioClip5.fadeOutMs / 100.0) / 10.0f, 0.0f, 5.0f));
                    TextView textView6 = activity.fadeInLabel;
                    if (textView6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fadeInLabel");
                        throw null;
                    }
                    Locale locale = Locale.US;
                    Slider slider5 = activity.fadeIn;
                    if (slider5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fadeIn");
                        throw null;
                    }
                    // The label is built from the slider's value after setValue, so it shows the
                    // clamped figure. A 7000 ms fade reads "Fade in  5.0s".
                    textView6.setText(String.format(locale, "Fade in  %.1fs", Arrays.copyOf(new Object[]{Float.valueOf(slider5.getValue())}, 1)));
                    TextView textView7 = activity.fadeOutLabel;
                    if (textView7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fadeOutLabel");
                        throw null;
                    }
                    Slider slider6 = activity.fadeOut;
                    if (slider6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fadeOut");
                        throw null;
                    }
                    textView7.setText(String.format(locale, "Fade out  %.1fs", Arrays.copyOf(new Object[]{Float.valueOf(slider6.getValue())}, 1)));
                    BottomSheetDialog bottomSheet3 = activity.fadeSheet;
                    if (bottomSheet3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fadeSheet");
                        throw null;
                    }
                    activity.showSheet(bottomSheet3);
                }
                return Unit.INSTANCE;
            case 21:
                // Slip mode is entered through the activity, which holds the slip state.
                activity.enterSlipMode();
                return Unit.INSTANCE;
            case 22:
                // The Adjust sheet is built and shown by the activity.
                activity.showAdjustSheet();
                return Unit.INSTANCE;
            case 23:
                ArrayList<AudioClip> audioClips6 = activity.audioClips;
                AudioClip audioClip6 = (AudioClip) CollectionsKt.getOrNull(audioClips6, activity.selectedAudio);
                if (audioClip6 != null) {
                    // Audio clips flagged isVideo are treated as no selection, so the vocal sheet
                    // only opens for other audio clips.
                    if (audioClip6.isVideo) {
                        audioClip6 = null;
                    }
                    if (audioClip6 != null) {
                        // The target clip is stored on the activity before the sheet is shown.
                        activity.vocalClip = audioClip6;
                        BottomSheetDialog vocalSheet = activity.vocalSheet;
                        if (vocalSheet == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vocalSheet");
                            throw null;
                        }
                        TextView vocalTitle = (TextView) vocalSheet.findViewById(R.id.vocalTitle);
                        if (vocalTitle != null) {
                            String duration = MainActivity.formatDuration(audioClip6.durationMs);
                            vocalTitle.setText(audioClip6.name + "  •  " + duration);
                        }
                        // Both choices below come from the "vocals" preferences. "keep" and
                        // "online" each default to true when never saved.
                        SharedPreferences vocalPrefs = activity.getSharedPreferences("vocals", Context.MODE_PRIVATE);
                        BottomSheetDialog vocalSheet2 = activity.vocalSheet;
                        if (vocalSheet2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vocalSheet");
                            throw null;
                        }
                        RadioGroup keepGroup = (RadioGroup) vocalSheet2.findViewById(R.id.vocalGroup);
                        if (keepGroup != null) {
                            // The stored "keep" flag picks between keeping the voice and removing
                            // it. A fresh install starts on keep voice.
                            keepGroup.check(vocalPrefs.getBoolean("keep", true) ? R.id.vocalKeepVoice : R.id.vocalRemove);
                        }
                        BottomSheetDialog vocalSheet3 = activity.vocalSheet;
                        if (vocalSheet3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vocalSheet");
                            throw null;
                        }
                        RadioButton offlineEngine = (RadioButton) vocalSheet3.findViewById(R.id.vocalEngineOff);
                        if (offlineEngine != null) {
                            // Only the description line differs, depending on whether the offline
                            // AI add-on is installed.
                            offlineEngine.setText(AddOnInstaller.isInstalled(activity, AddonType.OFFLINE_AI) ? MainActivity.radioLabel("📱", "On this phone  •  offline AI", "Works without internet. The AI add-on is downloaded ✓") : MainActivity.radioLabel("📱", "On this phone  •  offline AI", "Works without internet. Needs the Offline AI add-on (64 MB, one-time)."));
                        }
                        // The online engine is preselected only when it is enabled and a network with internet is active
                        boolean online = false;
                        if (vocalPrefs.getBoolean("online", true)) {
                            // The active network must report NET_CAPABILITY_INTERNET. A missing
                            // ConnectivityManager or missing capabilities count as offline.
                            ConnectivityManager connectivityManager = activity.getSystemService(ConnectivityManager.class);
                            boolean hasInternet;
                            NetworkCapabilities networkCapabilities;
                            if (connectivityManager != null
                                    && (networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())) != null) {
                                hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                            } else {
                                hasInternet = false;
                            }
                            if (hasInternet) {
                                online = true;
                            }
                        }
                        BottomSheetDialog vocalSheet4 = activity.vocalSheet;
                        if (vocalSheet4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vocalSheet");
                            throw null;
                        }
                        RadioGroup engineGroup = (RadioGroup) vocalSheet4.findViewById(R.id.vocalRemoveEngine);
                        if (engineGroup != null) {
                            // When the online engine is disabled or there is no internet, the
                            // offline engine is checked instead.
                            engineGroup.check(online ? R.id.vocalEngineOnline : R.id.vocalEngineOff);
                        }
                        // The helper is refreshed after the radio groups are set and before the
                        // sheet is shown.
                        activity.vocalHelper.refresh();
                        BottomSheetDialog bottomSheet4 = activity.vocalSheet;
                        if (bottomSheet4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vocalSheet");
                            throw null;
                        }
                        activity.showSheet(bottomSheet4);
                    }
                }
                return Unit.INSTANCE;
            case 24:
                activity.dismissSheets();
                return Unit.INSTANCE;
            case 25:
                // This menu is built from cases 24, 26, 27 and 28 of this class: close the sheets,
                // preview from the clip start, reset the source offset, and reopen the Adjust
                // sheet.
                return CollectionsKt.listOf(new ActionItem[]{new ActionItem(R.drawable.ic_done, "Done", new TimelineAction(activity, 24)), new ActionItem(R.drawable.ic_play, "Preview", new TimelineAction(activity, 26)), new ActionItem(R.drawable.ic_timeline, "Reset", new TimelineAction(activity, 27)), new ActionItem(R.drawable.ic_slider, "Type times", new TimelineAction(activity, 28))});
            case 26:
                ArrayList<AudioClip> audioClips7 = activity.audioClips;
                AudioClip audioClip7 = (AudioClip) CollectionsKt.getOrNull(audioClips7, activity.selectedAudio);
                if (audioClip7 != null) {
                    DualPlayerController activePlayer = activity.player;
                    if (activePlayer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                    }
                    // The video player and every preview are paused first, so the preview always
                    // restarts from the clip's start.
                    activePlayer.pause();
                    activity.pausePreviews();
                    TimelineView timelineView3 = activity.timeline;
                    if (timelineView3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("timeline");
                        throw null;
                    }
                    // The timeline view and the activity's playhead are both moved to the clip's
                    // timeline start before the audio preview is resynced.
                    timelineView3.setPosition(audioClip7.timelineStartMs);
                    activity.setPlayheadPosition(audioClip7.timelineStartMs);
                    AudioPreview audioPreview3 = activity.audioPreview;
                    if (audioPreview3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audioPreview");
                        throw null;
                    }
                    audioPreview3.resync();
                    // Playback starts only when the start lies more than 20 ms before the video
                    // end and there are video clips. With a 10000 ms video, a start of 9990 ms
                    // only seeks.
                    if (audioClip7.timelineStartMs < activity.getVideoDurationMs() - 20 && !activity.clips.isEmpty()) {
                        DualPlayerController activePlayer2 = activity.player;
                        if (activePlayer2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("player");
                            throw null;
                        }
                        activePlayer2.play();
                    } else {
                        // In the fallback the player is just seeked to the clip start and left
                        // paused.
                        activity.seekPlayer(audioClip7.timelineStartMs);
                    }
                }
                return Unit.INSTANCE;
            case 27:
                ArrayList<AudioClip> audioClips8 = activity.audioClips;
                AudioClip audioClip8 = (AudioClip) CollectionsKt.getOrNull(audioClips8, activity.selectedAudio);
                // A clip whose source already starts at 0 is skipped, so no empty undo entry is
                // pushed.
                if (audioClip8 != null && audioClip8.sourceStartMs != 0) {
                    activity.pushUndo(activity.takeSnapshot());
                    // Reset slides the source window back to 0 and keeps its length. A window of
                    // 1500..4500 becomes 0..3000, while the timeline position is unchanged.
                    long sourceDuration2 = audioClip8.getSourceDuration();
                    audioClip8.sourceStartMs = 0;
                    audioClip8.sourceEndMs = sourceDuration2;
                    AudioPreview audioPreview4 = activity.audioPreview;
                    if (audioPreview4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audioPreview");
                        throw null;
                    }
                    audioPreview4.resync();
                    activity.refreshTimeline();
                }
                return Unit.INSTANCE;
            case 28:
                activity.dismissSheets();
                // Type times closes the open sheets first, then shows the Adjust sheet.
                activity.showAdjustSheet();
                return Unit.INSTANCE;
            default:
                // Reached for any action number without its own case.
                activity.resetView();
                return Unit.INSTANCE;
        }
    }
}
