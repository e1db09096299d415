/*
 * Drives timeline edits as a user would: MotionEvents dispatched to the timeline and the preview,
 * tool buttons tapped by their labels, and slider handlers called directly. The clip lists and
 * undo and redo are then checked through snapshots. setUp writes project t with two video clips, a
 * music layer and an overlay, and opens it with EditorProjectTest's helpers. Within a test each
 * step starts from the state the previous one left, so many steps undo first to return to a known
 * layout. undoRedo is the shared check that an edit changed the snapshot and that undo and redo
 * restore the states before and after it. Snackbar hints are read by reflection from Material's
 * SnackbarManager.
 */
package com.renvatra.capcutapp;

import static com.renvatra.capcutapp.EditorProjectTest.layer;
import static com.renvatra.capcutapp.EditorProjectTest.savedJson;
import static com.renvatra.capcutapp.EditorProjectTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import app.media.AudioClip;
import app.media.Clip;
import app.media.SliderChangeHandler;
import app.media.TimelineSnapshot;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.LicenceServer;

/** Timeline edits through the editor's own menus, gestures and sheets, with undo and redo. */
@RunWith(RobolectricTestRunner.class)
public class EditorTimelineTest {
    /**
     * Fully qualified name that hint uses to reach the manager's static singleton.
     */
    private static final String SNACKBARS = "com.google.android.material.snackbar.SnackbarManager";
    private LicenceServer licence;
    private MainActivity e;
    private TimelineView tl;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        TestIsolation.resetSnackbarQueue();
        licence = new LicenceServer(0);
        System.setProperty("creativity.licence.url", licence.checkUrl());
        // Video 0..4000 (beach), 4000..6500 (city, source 500..3000); music 1000..6000 on audio lane 0;
        // an overlay 0..3000 on overlay lane 0.
        EditorProjectTest.writeProject("t", layer("song.wav", 5000, 1000, 0, false) + "," + layer("pip.mp4", 3000, 0, 0, true), false);
        e = EditorProjectTest.open(new Intent().putExtra("project_id", "t"));
        tl = e.timeline;
    }

    @After
    public void tearDown() {
        licence.stop();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now, and the meta state is 0; a gesture relies on the view
        // keeping its own state across these separate calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // A midpoint step before the end point, so the view sees two moves before the UP.
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        // Runs whatever the gesture posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private void undo() {
        e.findViewById(R.id.btnUndo).performClick();
    }

    /** The user scrubs to ms and taps the timeline under the playhead at height y. */
    private void tapAt(long ms, float y) {
        // Seeking puts ms under the playhead, which sits at the timeline's horizontal middle, so
        // the tap below lands on ms.
        e.seekTo(ms);
        tap(tl.getWidth() / 2f, y);
    }

    private void tap(float x, float y) {
        touch(tl, MotionEvent.ACTION_DOWN, x, y);
        touch(tl, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    private float videoRow() {
        // The video lane sits directly under the ruler, so its middle is rulerTop plus half its
        // height.
        return tl.rulerTop + tl.videoLaneHeight / 2;
    }

    private float rowOf(AudioClip clip) {
        // Vertical centre of the clip's row, which works for both music layers and overlays.
        return tl.getClipTop(clip) + tl.getClipHeight(clip) / 2;
    }

    /** Taps what lies at ms and height y, then the tool labelled so. */
    private TimelineSnapshot edit(long ms, float y, String label) {
        tapAt(ms, y);
        // Taken after the selecting tap, so a change of selection alone is not counted as part of
        // the edit.
        TimelineSnapshot before = e.takeSnapshot();
        TestViews.tapTool(e, label);
        return before;
    }

    /** Undo gives back the state before the edit, redo the state after it. */
    private void undoRedo(TimelineSnapshot before) {
        TimelineSnapshot after = e.takeSnapshot();
        // Guards against a tool that did nothing, which would let the undo and redo checks pass
        // trivially.
        assertNotEquals("the edit changed the timeline", before, after);
        undo();
        assertEquals(before, e.takeSnapshot());
        // The timeline view's own clip list must match too, so undo has to refresh the view as
        // well as the model.
        assertEquals(before.clips, tl.getClips());
        e.findViewById(R.id.btnRedo).performClick();
        assertEquals(after, e.takeSnapshot());
        // Same check for the audio list after redo.
        assertEquals(after.audio, tl.getAudioClips());
    }

    /** The snackbar shown now (read from its manager: its static handler outlives a test). */
    private static String hint() throws Exception {
        Class<?> manager = Class.forName(SNACKBARS);
        // The static snackbarManager field is read with a null owner, and its currentSnackbar is
        // the record of the bar now on screen.
        Object record = field(manager, "currentSnackbar", field(manager, "snackbarManager", null));
        // The record holds its callback weakly; the callback is an inner class of the bar, whose
        // enclosing Snackbar is its synthetic this$0 field.
        Object callback = ((WeakReference<?>) field(record.getClass(), "callback", record)).get();
        Snackbar bar = (Snackbar) field(callback.getClass(), "this$0", callback);
        return ((TextView) bar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private static Object field(Class<?> type, String name, Object owner) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed because the fields read here are not public.
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void videoClipMenuTrimsDuplicatesMovesSplitsDeletesAndSaves() throws Exception {
        // At 5000 ms the playhead is in city (4000..6500), so video index 1 is selected.
        tapAt(5000, videoRow());
        assertEquals(1, tl.getSelectedVideo());

        // A typed trim that is not a time shows the hint and changes nothing.
        EditText typed = (EditText) e.findViewById(R.id.trimInput);
        TimelineSnapshot before = e.takeSnapshot();
        // "soon" is not a length, so Trim start must leave the snapshot unchanged and show the
        // hint.
        typed.setText("soon");
        TestViews.tapTool(e, "Trim start");
        assertEquals(before, e.takeSnapshot());
        assertTrue(hint().startsWith("Type a length first"));
        typed.setText("1");
        TestViews.tapTool(e, "Trim start");
        // "1" trims one second from city's start: 500 + 1000 = 1500.
        assertEquals(1500, e.clips.get(1).startMs);
        undoRedo(before);

        // The right handle dragged far left stops 100 ms after the start.
        tapAt(5000, videoRow());
        before = e.takeSnapshot();
        // Grabs city's right edge at 5500 ms on the timeline (city runs 4000..5500 after the trim)
        // and drags it to a fifth of the width, left of its start; the end stops at 1500 + 100 =
        // 1600.
        drag(tl, tl.timeToX(5500), videoRow(), tl.getWidth() * 0.2f, videoRow());
        assertEquals(1600, e.clips.get(1).endMs);
        undoRedo(before);
        // Drops the handle drag, so the later steps start with city at 1500..3000, 4000..5500 on
        // the timeline.
        undo();

        before = edit(5000, videoRow(), "Duplicate");
        assertEquals(3, e.clips.size());
        // The copy must get its own id rather than share city's.
        assertNotEquals(e.clips.get(1).id, e.clips.get(2).id);
        undoRedo(before);

        before = edit(5000, videoRow(), "Move left");
        // Move left swaps city ahead of beach: [city, beach, city copy].
        assertEquals("city.mp4", e.clips.get(0).name);
        undoRedo(before);

        // [city 1500..3000, beach, city copy]: split at 1 s.
        before = edit(1000, videoRow(), "Split");
        // City 1500..3000 plays 0..1500 on the timeline, so 1 s falls at source 1500 + 1000 =
        // 2500, where the two parts meet.
        assertEquals(4, e.clips.size());
        assertEquals(2500, e.clips.get(0).endMs);
        assertEquals(2500, e.clips.get(1).startMs);
        undoRedo(before);

        // beach (1500..5500 on the timeline) under the music: its sound goes to audio lane 1.
        before = edit(2000, videoRow(), "Extract audio");
        // The new sound layer is appended, so it is the last audio clip.
        AudioClip detached = e.audioClips.get(e.audioClips.size() - 1);
        assertEquals(e.clips.get(2).uri, detached.uri);
        assertEquals(1500, detached.timelineStartMs);
        assertEquals(1, detached.lane);
        assertEquals(1f, detached.volume, 0f);
        // The layer plays at full volume 1, while the clip it came from is set to 0.
        assertEquals(0f, e.clips.get(2).volume, 0f);
        // The preview plays the layer alone: the video's own sound is off.
        assertEquals(0f, e.player.players[e.player.activeIndex].getVolume(), 0f);
        undoRedo(before);

        // At 500 ms the first split part (timeline 0..1000) is clip 0.
        before = edit(500, videoRow(), "Mute clip");
        assertEquals(0f, e.clips.get(0).volume, 0f);
        undoRedo(before);

        tapAt(500, videoRow());
        TestViews.tapTool(e, "Volume");
        assertTrue(e.audioVolSheet.isShowing());
        // Calls the handler as a user drag of the audioVolume slider to 0.4 would, which sets the
        // selected clip's volume.
        new SliderChangeHandler(e, 0).onValueChange(e.audioVolume, 0.4f, true);
        assertEquals(0.4f, e.clips.get(0).volume, 0f);

        TestViews.tapTool(e, "Done");
        // At 1200 ms the playhead is in the second split part (timeline 1000..1500), clip 1.
        tapAt(1200, videoRow());
        assertEquals(1, e.selectedClip);
        before = e.takeSnapshot();
        TestViews.tapTool(e, "Delete");
        // Four clips less the deleted one.
        assertEquals(3, e.clips.size());
        undoRedo(before);

        // Leaving saves the project as it stands.
        Clip last = e.clips.get(e.clips.size() - 1);
        e.onBackPressed();
        // The save is not instant after leaving, so the test polls until three clips are stored.
        waitFor("the saved edit", () -> savedJson("t").optJSONArray("clips").length() == 3);
        // The last clip's startMs must survive the round trip to JSON.
        assertEquals(last.startMs, savedJson("t").getJSONArray("clips").getJSONObject(2).getLong("startMs"));
        // The 1e-6 delta absorbs widening 0.4f to double, which gives about 0.40000000596.
        assertEquals(0.4, savedJson("t").getJSONArray("clips").getJSONObject(0).getDouble("volume"), 1e-6);
    }

    @Test
    public void musicLayerMenuSplitsCopiesLoopsFadesAdjustsMovesAndDeletes() throws Exception {
        // Audio clips start as [song on lane 0 at 1000..6000, overlay on lane 0 at 0..3000].
        AudioClip song = e.audioClips.get(0);
        tapAt(2000, rowOf(song));
        assertEquals(0, e.selectedAudio);
        TimelineSnapshot before = e.takeSnapshot();
        // At 2000 ms the song splits into 1000..2000 and a part from 2000 whose source starts 1000
        // ms in.
        TestViews.tapTool(e, "Split");
        assertEquals(3, e.audioClips.size());
        assertEquals(2000, e.audioClips.get(0).getTimelineEndMs());
        assertEquals(1000, e.audioClips.get(1).sourceStartMs);
        undoRedo(before);

        // Undoes the redone split, so each tool below starts from the whole song.
        undo();
        before = edit(2000, rowOf(e.audioClips.get(0)), "Copy next");
        AudioClip copy = e.audioClips.get(2);
        // Copy next places the copy right after the song's end at 6000, on the same lane.
        assertEquals(6000, copy.timelineStartMs);
        assertEquals(0, copy.lane);
        undoRedo(before);

        undo();
        before = edit(2000, rowOf(e.audioClips.get(0)), "Loop to end");
        assertEquals(3, e.audioClips.size());
        // The loop part fills from the song's end at 6000 to the end of the 6500 ms video.
        assertEquals(6500, e.audioClips.get(2).getTimelineEndMs());
        undoRedo(before);

        undo();
        before = edit(2000, rowOf(e.audioClips.get(0)), "Mute");
        assertEquals(0f, e.audioClips.get(0).volume, 0f);
        undoRedo(before);

        tapAt(2000, rowOf(e.audioClips.get(0)));
        TestViews.tapTool(e, "Fade");
        assertTrue(e.fadeSheet.isShowing());
        // 4 s asks for more than half of the 5000 ms song, so fadeInMs is cut to 2500; 1.5 s fits
        // and stays 1500.
        new SliderChangeHandler(e, 4).onValueChange(e.fadeIn, 4f, true);
        new SliderChangeHandler(e, 5).onValueChange(e.fadeOut, 1.5f, true);
        // A fade covers at most half of the clip.
        assertEquals(2500, e.audioClips.get(0).fadeInMs);
        assertEquals(1500, e.audioClips.get(0).fadeOutMs);

        // Trim start at 3000 moves the song's start from 1000 to 3000; Trim end at 4000 then cuts
        // it to 3000..4000.
        before = edit(3000, rowOf(e.audioClips.get(0)), "Trim start");
        e.seekTo(4000);
        TestViews.tapTool(e, "Trim end");
        assertEquals(3000, e.audioClips.get(0).timelineStartMs);
        assertEquals(4000, e.audioClips.get(0).getTimelineEndMs());
        // Two undos, one per trim, return to the snapshot taken before Trim start.
        undo();
        undo();
        assertEquals(before, e.takeSnapshot());

        // Adjust: typed times that do not parse show the hint; good ones place the part.
        undo();
        before = edit(2000, rowOf(e.audioClips.get(0)), "Adjust");
        assertTrue(e.adjustSheet.isShowing());
        // "1:xx" is not a time, so Apply must change nothing and show the hint.
        e.rangeFrom.setText("1:xx");
        e.adjustSheet.findViewById(R.id.btnApply).performClick();
        assertEquals(before, e.takeSnapshot());
        assertEquals("Use times like 1:05 or 0:12.5", hint());
        // Source 0:01 to 0:03.5, placed at 0:00.5: source 1000..3500 starting 500 ms into the
        // timeline.
        e.rangeFrom.setText("0:01");
        e.rangeTo.setText("0:03.5");
        e.rangePlace.setText("0:00.5");
        e.adjustSheet.findViewById(R.id.btnApply).performClick();
        AudioClip placed = e.audioClips.get(0);
        assertEquals(1000, placed.sourceStartMs);
        assertEquals(3500, placed.sourceEndMs);
        assertEquals(500, placed.timelineStartMs);
        undoRedo(before);

        // Dragged right by a second and down a row: lane 1, snapped to the playhead.
        undo();
        tapAt(2000, rowOf(e.audioClips.get(0)));
        before = e.takeSnapshot();
        float y = rowOf(e.audioClips.get(0));
        // Right by 1000 ms worth of pixels and down one audio row plus the lane gap; start 1000 +
        // 1000 = 2000 is where the playhead stands, and the 20 ms delta allows for pixel rounding.
        drag(tl, tl.getWidth() / 2f, y, tl.getWidth() / 2f + 1000 * tl.pixelsPerMs, y + tl.audioHeight + tl.laneGap);
        assertEquals(1, e.audioClips.get(0).lane);
        assertEquals(2000, e.audioClips.get(0).timelineStartMs, 20);
        undoRedo(before);

        // Past the 8dp that starts a move, small finger steps: the clip follows each one (its own
        // edges do not hold it back).
        tapAt(3000, rowOf(e.audioClips.get(0)));
        // After the redo above, the song starts at 2000 on lane 1.
        y = rowOf(e.audioClips.get(0));
        float x = tl.getWidth() / 2f + 12;
        touch(tl, MotionEvent.ACTION_DOWN, x - 12, y);
        // Moves of 12, 14, 16 and 18 px from the down point; the first counts as past the move
        // threshold, as the comment above states.
        for (int step = 0; step <= 3; step++) {
            touch(tl, MotionEvent.ACTION_MOVE, x + 2 * step, y);
        }
        // The last move is 18 px from the down point, so the start moves by 18 px over
        // pixelsPerMs, within one pixel's worth of ms.
        assertEquals(2000 + 18 / tl.pixelsPerMs, e.audioClips.get(0).timelineStartMs, 1 / tl.pixelsPerMs);
        touch(tl, MotionEvent.ACTION_UP, x + 6, y);
        // Undo drops this small drag, leaving the song at 2000.
        undo();

        before = edit(3000, rowOf(e.audioClips.get(0)), "To playhead");
        assertEquals(2, e.audioClips.size());
        // The song spans 2000..7000, so the playhead at 3000 lies on it, and To playhead moves its
        // start there.
        assertEquals(3000, e.audioClips.get(0).timelineStartMs);
        undoRedo(before);
        undo();

        before = edit(2000, rowOf(e.audioClips.get(0)), "Delete");
        assertEquals(1, e.audioClips.size());
        // Only the overlay is left once the song is deleted.
        assertTrue(e.audioClips.get(0).isVideo);
        undoRedo(before);
    }

    @Test
    public void overlayMenuUsesItsAudioLaysOutDuplicatesSplitsAndDeletes() {
        AudioClip overlay = e.audioClips.get(1);
        tapAt(1500, rowOf(overlay));
        assertEquals(1, e.selectedAudio);
        TimelineSnapshot before = e.takeSnapshot();
        // Use its audio adds a sound layer made from the overlay's own source.
        TestViews.tapTool(e, "Use its audio");
        AudioClip sound = e.audioClips.get(2);
        assertEquals(overlay.uri, sound.uri);
        // The music holds audio lane 0 there.
        assertEquals(1, sound.lane);
        assertTrue(!sound.isVideo);
        undoRedo(before);

        // Full screen sets the overlay's scale to 1.
        before = edit(1500, rowOf(e.audioClips.get(1)), "Full screen");
        assertEquals(1f, e.audioClips.get(1).scale, 0f);
        undoRedo(before);

        before = edit(1500, rowOf(e.audioClips.get(1)), "Duplicate");
        // The copy covers the same time as the original, and it is expected on lane 1.
        assertEquals(1, e.audioClips.get(3).lane);
        undoRedo(before);

        undo();
        before = edit(1500, rowOf(e.audioClips.get(1)), "Split");
        // Split at 1500 puts the second part right after the first, at index 2, starting at 1500.
        assertEquals(1500, e.audioClips.get(2).timelineStartMs);
        undoRedo(before);

        undo();
        before = edit(1500, rowOf(e.audioClips.get(1)), "Delete");
        // The song and the extracted sound remain; the one at index 1 is no longer the overlay.
        assertEquals(2, e.audioClips.size());
        assertTrue(!e.audioClips.get(1).isVideo);
        undoRedo(before);

        // Dragged from the preview's centre by a tenth of the frame's width; undo puts it back.
        undo();
        tapAt(1500, rowOf(e.audioClips.get(1)));
        before = e.takeSnapshot();
        View preview = e.findViewById(R.id.previewBox);
        float cx = preview.getWidth() / 2f;
        float cy = preview.getHeight() / 2f;
        // The position is a fraction of the frame, so a tenth of the width moves a centred overlay
        // from 0.5 to 0.6.
        drag(preview, cx, cy, cx + e.previewRect()[2] / 10f, cy);
        assertEquals(0.6f, e.audioClips.get(1).posX, 1e-3);
        undoRedo(before);
    }

    @Test
    public void zoomScrubAndOriginalSound() throws Exception {
        float zoom = tl.pixelsPerMs;
        e.findViewById(R.id.btnZoomIn).performClick();
        // end() finishes the zoom animation at once, so pixelsPerMs holds its final value.
        tl.zoomAnimator.end();
        // Each zoom step multiplies the scale by 1.6, and zoom out divides it back.
        assertEquals(zoom * 1.6f, tl.pixelsPerMs, 1e-6);
        e.findViewById(R.id.btnZoomOut).performClick();
        tl.zoomAnimator.end();
        assertEquals(zoom, tl.pixelsPerMs, 1e-6);
        // A long press fits the whole project (6.5 s from the playhead at 0) in half the width.
        e.findViewById(R.id.btnZoomIn).performLongClick();
        tl.zoomAnimator.end();
        // The 6500 ms from the playhead at the centre must fit in half the width, less the button
        // size and 30 dp.
        assertEquals((tl.getWidth() / 2f - tl.buttonSize - tl.dp(30)) / 6500f, tl.pixelsPerMs, 1e-6);

        // Scrub: the ruler dragged left a quarter width moves the playhead on.
        e.seekTo(0);
        float x = tl.getWidth() * 0.75f;
        // Drags along the ruler, halfway down its height, so the gesture scrubs instead of picking
        // a clip.
        drag(tl, x, tl.rulerTop / 2, x - tl.getWidth() / 4f, tl.rulerTop / 2);
        // A quarter width in pixels over pixelsPerMs is the time moved; the 200 ms delta allows
        // for how the drag is applied.
        assertEquals((long) (tl.getWidth() / 4f / tl.pixelsPerMs), tl.getPositionMs(), 200);

        // The speaker box before the video mutes the original sound, and again unmutes it.
        e.seekTo(0);
        RectF speaker = new RectF();
        // Fills speaker with the rectangle of the mute button.
        tl.getMuteButtonRect(speaker);
        TimelineSnapshot before = e.takeSnapshot();
        tap(speaker.centerX(), speaker.centerY());
        assertTrue(e.originalMuted);
        assertTrue(tl.getMuted());
        assertEquals("Original sound muted", ShadowToast.getTextOfLatestToast());
        undoRedo(before);
        // Undo unmutes again, and the second tap mutes once more.
        undo();
        tap(speaker.centerX(), speaker.centerY());
        assertTrue(e.originalMuted);

        TestViews.tapTool(e, "Volume");
        new SliderChangeHandler(e, 3).onValueChange(e.origVolume, 0.5f, true);
        // While the original sound is muted, the slider leaves originalVolume at 1; once undo
        // unmutes it, the same change sets 0.5.
        assertEquals(1f, e.originalVolume, 0f);
        undo();
        new SliderChangeHandler(e, 3).onValueChange(e.origVolume, 0.5f, true);
        assertEquals(0.5f, e.originalVolume, 0f);
        e.onBackPressed();
        waitFor("the saved volume", () -> savedJson("t").optDouble("originalVolume") == 0.5);
        // The saved project keeps the unmuted state that undo left.
        assertEquals(false, savedJson("t").getBoolean("originalMuted"));
    }
}
