/*
 * Maps an integer action id to one editor operation on the owning MainActivity, so each toolbar
 * button or callback can be a Function0 that calls back into the activity. Most ids call a single
 * activity method and return Unit. Id 27 builds the main toolbar list, whose items each hold a new
 * runner for ids 0 to 8. Id 21 builds a MediaPickerSheet wired to MainUiUpdater and ActionFunction
 * callbacks. Edits that change the clip or audio clip lists first record undo with
 * pushUndo(takeSnapshot()), then refresh the timeline or UI so the views match the changed lists.
 */
package app.media;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.TimelineView;

import java.util.ArrayList;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/* Editor actions bound to a MainActivity, selected by action id. */
public final class EditorActionRunner implements Function0<Object> {
   /**
    * Fixed at construction; any id not matched by a case falls to the default branch, which
    * deletes the selected video clip.
    */
   public final int actionId;
   public final MainActivity activity;

   public EditorActionRunner(MainActivity activity, int actionId) {
      this.actionId = actionId;
      this.activity = activity;
   }

   /**
    * Runs the action chosen by actionId. Ids 21 and 27 return a new object; every other id returns
    * Unit.INSTANCE.
    */
   @Override
   public final Object invoke() {
      MainActivity activity = this.activity;
      switch (this.actionId) {
         case 0:
            activity.split();
            return Unit.INSTANCE;
         case 1:
            activity.pickVideo(PickMode.ADD);
            return Unit.INSTANCE;
         case 2:
            activity.pickAudio(false);
            return Unit.INSTANCE;
         case 3:
            // sfxSheet is a late-initialised property; if the sheet has not been built yet, this
            // action throws instead of silently doing nothing.
            BottomSheetDialog sfxSheet = activity.sfxSheet;
            if (sfxSheet != null) {
               activity.showSheet(sfxSheet);
               return Unit.INSTANCE;
            }
            // throwUninitializedPropertyAccessException always throws, so the throw null after it
            // only ends the case.
            Intrinsics.throwUninitializedPropertyAccessException("sfxSheet");
            throw null;
         case 4:
            activity.pickVideo(PickMode.OVERLAY);
            return Unit.INSTANCE;
         case 5:
            activity.showLinkDialog(false);
            return Unit.INSTANCE;
         case 6:
            // Same uninitialised-property guard as the sound-effects sheet above.
            BottomSheetDialog volumeSheet = activity.volumeSheet;
            if (volumeSheet != null) {
               activity.showSheet(volumeSheet);
               return Unit.INSTANCE;
            }
            Intrinsics.throwUninitializedPropertyAccessException("volumeSheet");
            throw null;
         case 7:
            activity.showExport();
            return Unit.INSTANCE;
         case 8:
            // The help text is fixed here and lists the gestures the editor supports, so keep it
            // in step when timeline or overlay gestures change.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity).setTitle("How to edit");
            builder.setMessage(
                    "• Drag the timeline to move the playhead (it snaps to clip edges). Pinch to zoom.\n• Tap a clip to select it, then drag the white handles to trim.\n• Split (scissors) cuts the selected audio clip, or the video under the playhead.\n• To cut out a middle part: Split at its start, Split at its end, select the middle piece, Delete.\n• Audio: tap \"+ Add audio\" or Sound FX. Each goes on a free layer at the playhead. Select an audio clip and drag it to move it in time or to another layer.\n• Overlay adds a video on top (picture-in-picture). Select it, then drag it in the preview to move and pinch to resize.\n• The speaker box at the start of the video track mutes the original sound.\n• Select any audio part to change its Volume, Mute it, or add Fade in / Fade out.\n• Select a music clip and drag it to move it (up/down = another layer).\n• Long-press a music clip (or tap Slip) for slip mode: drag inside to choose where the song starts, then tap Done.\n• Undo / Redo are at the top.\n• Share a link from Instagram, YouTube or TikTok to this app to download it.");
            builder.setPositiveButton("OK", null);
            builder.show();
            return Unit.INSTANCE;
         case 9:
            // -1 means no audio clip is selected; refreshUi redraws the selection state.
            activity.selectedAudio = -1;
            activity.refreshUi();
            return Unit.INSTANCE;
         case 10:
            // The current index is passed as is, including -1, so any range check is left to
            // deleteAudioClip.
            activity.deleteAudioClip(activity.selectedAudio);
            return Unit.INSTANCE;
         case 11:
            activity.duplicateAudioClip();
            return Unit.INSTANCE;
         case 12:
            activity.splitAudioClip();
            return Unit.INSTANCE;
         case 13:
            activity.toggleFadeIn();
            return Unit.INSTANCE;
         case 14:
            activity.toggleFadeOut();
            return Unit.INSTANCE;
         case 15:
            activity.toggleAudioMute();
            return Unit.INSTANCE;
         case 16:
            activity.setOverlayLayout(0.5F, 0.5F, 1.0F);
            return Unit.INSTANCE;
         case 17:
            activity.setOverlayLayout(0.75F, 0.25F, 0.4F);
            return Unit.INSTANCE;
         case 18:
            ArrayList audioClips = activity.audioClips;
            // getOrNull returns null for any out-of-range index, including -1, so nothing happens
            // without a valid selection.
            AudioClip src = (AudioClip)CollectionsKt.getOrNull(audioClips, activity.selectedAudio);
            // Only clips flagged isVideo are copied. The copy keeps the source uri, duration,
            // source range and timeline start, adds " (audio)" to the name, and uses fixed values
            // for the remaining arguments.
            if (src != null && src.isVideo) {
               AudioClip copy = new AudioClip(
                  src.uri,
                  (new StringBuilder()).append(src.name).append(" (audio)").toString(),
                  src.durationMs,
                  src.sourceStartMs,
                  src.sourceEndMs,
                  src.timelineStartMs,
                  0.0F,
                  false,
                  false,
                  0,
                  0,
                  false,
                  524160
               );
               // findFreeLane returns null when no lane is free for the copy; then only a toast is
               // shown and the list is unchanged.
               Integer lane = activity.findFreeLane(copy);
               if (lane != null) {
                  int targetLane = lane;
                  // The snapshot is taken before the lane is set and the clip is added, so undo
                  // restores the list without the copy.
                  activity.pushUndo(activity.takeSnapshot());
                  copy.lane = targetLane;
                  audioClips.add(copy);
                  // rebuildAudioClips and the preview resync run before refreshUi, so playback
                  // already includes the new clip when the UI redraws.
                  activity.rebuildAudioClips();
                  AudioPreview audioPreview = activity.audioPreview;
                  if (audioPreview == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("audioPreview");
                     throw null;
                  }

                  audioPreview.resync();
                  activity.refreshUi();
                  // Lanes are zero-based internally but shown one-based, e.g. lane 0 reads as
                  // audio layer 1.
                  activity.showToast("Overlay sound added on audio layer " + (targetLane + 1));
               } else {
                  activity.showToast("All audio layers are full here");
               }
            }

            return Unit.INSTANCE;
         case 19:
            // Runs each registered refresh callback in list order; ids 19 and 20 run the same
            // loop.
            for (Function0 callback : activity.refreshCallbacks) {
               callback.invoke();
            }

            return Unit.INSTANCE;
         case 20:
            for (Function0 callback : activity.refreshCallbacks) {
               callback.invoke();
            }

            return Unit.INSTANCE;
         case 21:
            // Returns the new sheet instead of Unit. The kind numbers passed to MainUiUpdater (1
            // to 4) and ActionFunction (1) choose which activity behaviour each callback runs.
            MainUiUpdater browseCallback = new MainUiUpdater(activity, 1);
            ActionFunction confirmCallback = new ActionFunction(activity, 1);
            MainUiUpdater pickCallback = new MainUiUpdater(activity, 2);
            MainUiUpdater modeCallback = new MainUiUpdater(activity, 3);
            MainUiUpdater viewBinder = new MainUiUpdater(activity, 4);
            return new MediaPickerSheet(activity, browseCallback, confirmCallback, pickCallback, modeCallback, viewBinder);
         case 22:
            // Pulls the playhead back only when it is more than 50 ms past the end, e.g. with a
            // total of 10000 ms a position of 10060 seeks to 10000, while 10040 is left as is.
            if (activity.currentPositionMs() > activity.totalDurationMs() + 50) {
               activity.seekTo(activity.totalDurationMs());
            }

            return Unit.INSTANCE;
         case 23:
            activity.togglePlayback();
            return Unit.INSTANCE;
         case 24:
            // -1 clears the video clip selection.
            activity.selectedClip = -1;
            activity.refreshUi();
            return Unit.INSTANCE;
         case 25:
            ArrayList clips = activity.clips;
            // Nothing happens unless the selection index points at an existing video clip.
            Clip selected = (Clip)CollectionsKt.getOrNull(clips, activity.selectedClip);
            if (selected != null) {
               activity.pushUndo(activity.takeSnapshot());
               // Toggles between silence and full volume: any positive volume, e.g. 0.6, becomes
               // 0, and 0 becomes 1, so a partial level is not restored on unmute.
               selected.volume = selected.volume > 0.0F ? 0.0F : 1.0F;
               TimelineView timeline = activity.timeline;
               if (timeline == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("timeline");
                  throw null;
               }
               // Reloads the timeline at the playhead's current position so the playhead stays
               // where it was.
               activity.reloadTimeline(timeline.getPositionMs());
               activity.showToast(selected.volume == 0.0F ? "Clip sound muted" : "Clip sound on");
            }

            return Unit.INSTANCE;
         case 26:
            activity.split();
            return Unit.INSTANCE;
         case 27:
            // The button order is the order of this array, and each item runs a fresh runner with
            // ids 0 to 8, so changing an id here changes what that button does.
            ToolbarItem[] items = new ToolbarItem[]{new ToolbarItem(R.drawable.ic_tb_split, "Split", new EditorActionRunner(activity, 0)), new ToolbarItem(R.drawable.ic_tb_add_video, "Add video", new EditorActionRunner(activity, 1)), new ToolbarItem(R.drawable.ic_tb_audio, "Audio", new EditorActionRunner(activity, 2)), new ToolbarItem(R.drawable.ic_tb_sfx, "Sound FX", new EditorActionRunner(activity, 3)), new ToolbarItem(R.drawable.ic_tb_overlay, "Overlay", new EditorActionRunner(activity, 4)), new ToolbarItem(R.drawable.ic_tb_link, "Link", new EditorActionRunner(activity, 5)), new ToolbarItem(R.drawable.ic_tb_volume, "Volume", new EditorActionRunner(activity, 6)), new ToolbarItem(R.drawable.ic_tb_export, "Export", new EditorActionRunner(activity, 7)), new ToolbarItem(R.drawable.ic_tb_help, "Help", new EditorActionRunner(activity, 8))};
            return CollectionsKt.listOf(items);
         default:
            // The delete runs only when selectedClip lies within 0 and clips.size() - 1.
            int index = activity.selectedClip;
            if (index >= 0) {
               ArrayList clipList = activity.clips;
               if (index < clipList.size()) {
                  activity.pushUndo(activity.takeSnapshot());
                  // The clip's timeline start is read before removal, because afterwards the index
                  // no longer refers to that clip; the timeline then reloads at that time.
                  long atTime = activity.computeTimelineStart(index);
                  clipList.remove(index);
                  // The selection is cleared because the removed index would now point at the
                  // following clip.
                  activity.selectedClip = -1;
                  activity.reloadTimeline(atTime);
               }
            }

            return Unit.INSTANCE;
      }
   }
}
