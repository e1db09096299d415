/*
 * Drives the editor activity under Robolectric to check playback across two clips, the music
 * lane's player, slip editing of a song, and dragging and pinching an overlay on the preview.
 * Before each test, setUp starts a local licence server, points the licence URL property at it,
 * pauses the Choreographer, registers a fake media provider and builds the activity; tearDown
 * stops the server. Media enters through MainCallbacks with the numbers 1, 4 and 7 for the photos,
 * the song and the overlay photo, and the tests wait on the activity's clip lists. Time then moves
 * only as the tests advance the main looper, through runUntil in 16 ms frame steps. Gestures are
 * injected as synthetic MotionEvents by touch and pinch, and undo is checked by clicking the undo
 * button and idling the looper.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import androidx.media3.exoplayer.ExoPlayer;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.SlipView;
import com.renvatra.capcutapp.TestViews;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import stubs.LicenceServer;

/** Playback on the two alternating players, the music lane, overlay drag and pinch, and slip mode. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private LicenceServer licence;
    private MainActivity editor;

    @Before
    public void setUp() throws Exception {
        licence = new LicenceServer(0);
        // The property is set before the activity is built on the following lines, so anything
        // that reads it while the editor starts already sees the local server.
        System.setProperty("creativity.licence.url", licence.checkUrl());
        // With the Choreographer paused, frames run only when the looper clock is advanced, so
        // each test controls how far playback moves.
        ShadowChoreographer.setPaused(true);
        // Registering FakeMediaProvider under the MediaStore authority lets the MediaImportTest
        // helpers insert photos and audio that the editor can then resolve.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks that were posted while the activity was being set up, so each test starts
        // from a settled editor.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        licence.stop();
    }

    /** Two photo clips (3 s each) from the system picker, then a 6 s song from the audio picker. */
    private void twoClipsAndMusic() throws Exception {
        Uri a = MediaImportTest.addPhoto("first.png");
        Uri b = MediaImportTest.addPhoto("second.png");
        new MainCallbacks(editor, 1).onActivityResult(Arrays.asList(a, b));
        MediaImportTest.waitFor(() -> editor.clips.size() == 2);
        Uri song = MediaImportTest.addAudio("song.wav", 6000);
        new MainCallbacks(editor, 4).onActivityResult(Arrays.asList(song));
        MediaImportTest.waitFor(() -> editor.audioClips.size() == 1);
    }

    /** Lets the clock run in frame steps until done holds (bounded in real time). */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Thirty seconds of real time bound the loop; the looper clock itself moves 16 ms per
        // pass, about one frame at 60 fps.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The short real sleep gives background threads, such as import and the players, time
            // to progress between frame steps.
            Thread.sleep(2);
        }
        // The condition is checked again after the loop, so a condition that became true on the
        // last step passes, and a real timeout fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event whose down time and event time are both now, with meta
        // state 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // The event is returned to the platform pool only after dispatch has finished with it.
        e.recycle();
    }

    @Test
    public void playCrossesTheClipBoundaryAndPauseStops() throws Exception {
        // Each of the two photo clips lasts 3 s, so the boundary between them sits at 3000 ms on
        // the timeline.
        twoClipsAndMusic();
        AudioClip music = editor.audioClips.get(0);
        // The volume is set before Play is pressed, and the lane player is then expected to report
        // exactly this value.
        music.volume = 0.5f;
        editor.findViewById(R.id.btnPlay).performClick();
        DualPlayerController player = editor.player;
        assertEquals(R.drawable.ic_pause, shadowOf(editor.btnPlay.getDrawable()).getCreatedFromResId());
        // The run ends only once the second player (index 1) is current and the position is past
        // 3000 ms, which proves playback crossed from the first clip into the second.
        runUntil(() -> player.currentIndex == 1 && editor.timeline.getPositionMs() > 3000);
        // The second element of audioPreview holds a raw list whose first entry is the music
        // lane's ExoPlayer.
        ExoPlayer lane = (ExoPlayer) ((ArrayList) editor.audioPreview.second).get(0);
        assertEquals(0.5f, lane.getVolume(), 0.001f);
        assertTrue(lane.getPlayWhenReady());
        // getPlayWhenReady only shows that play was requested, so the test also waits until the
        // player reports that it is actually playing.
        runUntil(lane::isPlaying);

        editor.findViewById(R.id.btnPlay).performClick();
        long paused = editor.timeline.getPositionMs();
        // Advancing the clock by 500 ms after the pause would change the position if any frame
        // loop were still driving it; the assertion on the timeline position below catches that.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(editor.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(editor.btnPlay.getDrawable()).getCreatedFromResId());
        assertEquals(paused, editor.timeline.getPositionMs());
        assertFalse(lane.getPlayWhenReady());
    }

    @Test
    public void slipMovesTheSongWindowAndUndoRestoresIt() throws Exception {
        twoClipsAndMusic();
        // With the playhead at 2000 ms, "Trim end" cuts the 6 s song so that its source window
        // ends at 2000.
        editor.seekTo(2000);
        TestViews.tapTool(editor, "Trim end");
        AudioClip music = editor.audioClips.get(0);
        assertEquals(2000, music.sourceEndMs);
        TestViews.tapTool(editor, "Slip");
        // One frame lays out the slip sheet; without it the view's width would still be 0 and the
        // coordinates would be meaningless.
        MediaImportTest.frame();
        SlipView slip = editor.slipSheet.findViewById(R.id.slipView);
        assertTrue(slip.getWidth() > 0);
        // The usable track is the view's width less 8 dp of padding on each side, the same span
        // timeToX maps the song onto.
        float usable = slip.getWidth() - 2 * slip.dp(8);
        float x0 = slip.timeToX(1000);
        touch(slip, MotionEvent.ACTION_DOWN, x0, 10);
        touch(slip, MotionEvent.ACTION_MOVE, x0 + usable / 4, 10);
        touch(slip, MotionEvent.ACTION_UP, x0 + usable / 4, 10);
        // A drag across a quarter of the usable width maps to a quarter of the 6000 ms song; with
        // 800 px usable, for example, 200 / 800 * 6000 gives 1500 ms.
        long moved = (long) (usable / 4 / usable * 6000);
        assertEquals(moved, music.sourceStartMs, 5);
        // Slipping moves the window without changing its length, so the end stays 2000 ms after
        // the new start.
        assertEquals(music.sourceStartMs + 2000, music.sourceEndMs);
        editor.slipSheet.findViewById(R.id.btnSlipDone).performClick();
        // A single undo after Done brings back both ends of the window, so the whole slip counts
        // as one undo step.
        editor.findViewById(R.id.btnUndo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, editor.audioClips.get(0).sourceStartMs);
        assertEquals(2000, editor.audioClips.get(0).sourceEndMs);
    }

    /** One event of a two-finger gesture: pointers 0 and 1 at x0 and x1 on the line y (NaN x0: pointer 0 has lifted). */
    private static void pinch(View view, int action, float x0, float x1, float y) {
        // Pointer ids 0 and 1 are fixed, so an event that carries only pointer 1 still identifies
        // the same finger.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        long now = SystemClock.uptimeMillis();
        // When x0 is NaN, first is 1 and the event carries one pointer, sliced from index 1;
        // otherwise it carries both.
        int first = Float.isNaN(x0) ? 1 : 0;
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, and device
        // id, edge flags, source and flags all 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, 2 - first, Arrays.copyOfRange(props, first, 2),
                Arrays.copyOfRange(coords, first, 2), 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void overlayDragAndPinchOnThePictureAreEachOneUndoStep() throws Exception {
        twoClipsAndMusic();
        Uri photo = MediaImportTest.addPhoto("sticker.png");
        // The overlay photo arrives as a second entry in audioClips, which is why the wait below
        // is on that list's size.
        new MainCallbacks(editor, 7).onActivityResult(photo);
        MediaImportTest.waitFor(() -> editor.audioClips.size() == 2);
        AudioClip overlay = editor.audioClips.get(1);
        assertTrue(overlay.isVideo);
        float x = overlay.posX;
        float scale = overlay.scale;
        // The touches start at the centre of the preview, on the players and the overlay's picture.
        View preview = editor.previewBox;
        float cx = preview.getWidth() / 2f;
        float cy = preview.getHeight() / 2f;
        // rect[2] serves as the preview width: a move of rect[2] / 10 is expected to add 0.1 to
        // posX, so with rect[2] = 1000 a 100 px drag gives +0.1.
        float[] rect = editor.previewRect();
        touch(preview, MotionEvent.ACTION_DOWN, cx, cy);
        touch(preview, MotionEvent.ACTION_MOVE, cx + rect[2] / 10, cy);
        touch(preview, MotionEvent.ACTION_UP, cx + rect[2] / 10, cy);
        assertEquals(x + 0.1f, overlay.posX, 0.01f);

        // This reference is taken after the drag and is checked after the pinch, to confirm the
        // pinch scaled the same layer without moving it.
        AudioClip moved = editor.audioClips.get(1);
        // Two fingers spread across the preview (the pinch starts above the platform's minimum span).
        touch(preview, MotionEvent.ACTION_DOWN, cx - cx / 2, cy);
        // The second finger lands with its pointer index 1 encoded in the action; the fingers
        // start at cx ± cx/2, which puts them cx apart.
        pinch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - cx / 2, cx + cx / 2, cy);
        for (int step = 1; step <= 8; step++) {
            // span grows from 9cx/16 at step 1 to cx at step 8, so the fingers end 2cx apart,
            // twice the starting distance.
            float span = cx / 2 + cx / 2 * step / 8f;
            pinch(preview, MotionEvent.ACTION_MOVE, cx - span, cx + span, cy);
        }
        // The first finger lifts; the one that stays then moves a little.
        pinch(preview, MotionEvent.ACTION_POINTER_UP, 0, 2 * cx, cy);
        pinch(preview, MotionEvent.ACTION_MOVE, Float.NaN, 2 * cx - 1, cy);
        pinch(preview, MotionEvent.ACTION_UP, Float.NaN, 2 * cx - 1, cy);
        assertTrue("the pinch made it larger: " + moved.scale, moved.scale > scale + 0.1f);
        assertEquals("the pinch did not move it", x + 0.1f, moved.posX, 0.01f);

        // The first undo restores only the scale while keeping the drag, and the second restores
        // the position, so each gesture is its own undo step.
        editor.findViewById(R.id.btnUndo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(scale, editor.audioClips.get(1).scale, 0.0001f);
        assertEquals(x + 0.1f, editor.audioClips.get(1).posX, 0.01f);
        editor.findViewById(R.id.btnUndo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(x, editor.audioClips.get(1).posX, 0.0001f);

        // With no overlay selected, a drag on the preview leaves the layers as they are.
        editor.selectedAudio = -1;
        touch(preview, MotionEvent.ACTION_DOWN, cx, cy);
        touch(preview, MotionEvent.ACTION_MOVE, cx + rect[2] / 10, cy);
        touch(preview, MotionEvent.ACTION_UP, cx + rect[2] / 10, cy);
        assertEquals(x, editor.audioClips.get(1).posX, 0.0001f);
    }
}
