/*
 * Exercises the editor activity under Robolectric against project JSON files written into the
 * app's files/projects folder. The helpers write short WAV files, register a duration and a frame
 * for each with the shadow media retriever, build project JSON by string concatenation, open
 * MainActivity and advance the paused main looper in 20 ms steps. setUp pauses the choreographer
 * and sets the licence URL property before any activity is built, and tearDown stops the
 * LicenceServer. EditorTimelineTest reuses these static helpers for its own fixture.
 */
package com.renvatra.capcutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import stubs.LicenceServer;

/** The editor opens a saved or new project, saves it for the home list, opens the link panel. */
@RunWith(RobolectricTestRunner.class)
public class EditorProjectTest {
    private LicenceServer licence;

    @Before
    public void setUp() throws Exception {
        // The editor's frame loop re-posts itself: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        licence = new LicenceServer(0);
        // The property must be set before open builds MainActivity, since setUp runs first.
        System.setProperty("creativity.licence.url", licence.checkUrl());
    }

    @After
    public void tearDown() {
        licence.stop();
    }

    /** A media file the test writes (a short WAV); the host's retriever is told its length and a frame. */
    static String media(String name, long durationMs) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), name);
        // 1600 zero bytes of 16-bit mono audio are 800 frames, which matches the stream length of
        // 800; at 8000 Hz that is 0.1 s of silence, whatever duration is registered below.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[1600]), new AudioFormat(8000, 16, 1, true, false), 800),
                AudioFileFormat.Type.WAVE, file);
        Uri uri = Uri.fromFile(file);
        // The DataSource is keyed by the same URI string that the project JSON carries, so a
        // retriever opened on that URI finds the registered metadata.
        DataSource source = DataSource.toDataSource(app, uri);
        // The registered duration, not the 0.1 s of the WAV, is what the retriever reports, so one
        // tiny file can pass for 4000 ms of video.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // A 64 by 36 frame at time 0 gives thumbnail and frame reads a bitmap.
        ShadowMediaMetadataRetriever.addFrame(source, 0L, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        return uri.toString();
    }

    /** files/projects/<id>.json: two clips (the second trimmed) and the given layers. */
    static void writeProject(String id, String layers, boolean muted) throws Exception {
        String a = media("beach.mp4", 4000);
        String b = media("city.mp4", 3000);
        // Clip one plays 0..4000 of a 4 s source at 640 by 360; clip two keeps 500..3000 of its 3
        // s source, 2500 ms, with no size, so the video runs 4000 + 2500 = 6500 ms. layers is
        // pasted raw between the brackets, so callers join several layers with commas.
        String json = "{\"id\":\"" + id + "\",\"name\":\"Trip\",\"createdAt\":1700000000000,\"originalMuted\":" + muted
                + ",\"clips\":[{\"uri\":\"" + a + "\",\"name\":\"beach.mp4\",\"durationMs\":4000,\"startMs\":0,\"endMs\":4000,\"width\":640,\"height\":360},"
                + "{\"uri\":\"" + b + "\",\"name\":\"city.mp4\",\"durationMs\":3000,\"startMs\":500,\"endMs\":3000}],\"layers\":[" + layers + "]}";
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "projects");
        dir.mkdirs();
        // The file name is the project id, which is where savedJson and the editor look for it.
        Files.write(new File(dir, id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static String layer(String name, long durationMs, long at, int lane, boolean overlay) throws Exception {
        // The layer uses its whole source (0..durationMs) from timeline position at on lane; the
        // overlay flag is written as isVideo, so true makes a video overlay and false a sound
        // layer.
        return "{\"uri\":\"" + media(name, durationMs) + "\",\"name\":\"" + name + "\",\"durationMs\":" + durationMs
                + ",\"sourceStartMs\":0,\"sourceEndMs\":" + durationMs + ",\"timelineStartMs\":" + at + ",\"lane\":" + lane
                + ",\"isVideo\":" + overlay + "}";
    }

    static MainActivity open(Intent intent) {
        // setup takes the activity through create, start and resume with the intent's extras.
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // With the choreographer paused, work posted during startup runs only once the looper is
        // advanced.
        idle(20);
        return editor;
    }

    static void idle(long ms) {
        // Moves the paused looper's clock forward by ms and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each round advances looper time and also sleeps in real time: background work needs
     * wall-clock time, and its results posted to the main thread run only when the looper is
     * idled. Fails after 10 s of wall time.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle(20);
            Thread.sleep(20);
        }
    }

    /** The saved project, {} while there is none. */
    static JSONObject savedJson(String id) {
        // Any failure, a missing file or unreadable JSON alike, yields an empty object, so
        // length() 0 means nothing readable is saved yet.
        try {
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "projects");
            return new JSONObject(new String(Files.readAllBytes(new File(dir, id + ".json").toPath()), StandardCharsets.UTF_8));
        } catch (Exception missing) {
            return new JSONObject();
        }
    }

    @Test
    public void savedProjectOpensWithItsClipsAndMusicOnTheTimeline() throws Exception {
        // Project p1 with a 5 s song starting at 1 s on lane 0, saved with the original sound
        // muted.
        writeProject("p1", layer("song.wav", 5000, 1000, 0, false), true);
        MainActivity editor = open(new Intent().putExtra("project_id", "p1"));

        assertEquals("Trip", editor.projectName);
        TimelineView timeline = (TimelineView) editor.findViewById(R.id.timeline);
        assertEquals(2, timeline.getClips().size());
        assertEquals("city.mp4", timeline.getClips().get(1).name);
        assertEquals(500, timeline.getClips().get(1).startMs);
        assertEquals(1, timeline.getAudioClips().size());
        assertEquals(1000, timeline.getAudioClips().get(0).timelineStartMs);
        // 4 s + 2.5 s of video; the song ends at 6 s, inside it.
        assertEquals(6500, timeline.getTotalDurationMs());
        assertTrue("the saved original-sound mute shows", timeline.getMuted());
        // Confirms setup laid the timeline out with a real size, not zero.
        assertTrue(timeline.getWidth() > 0 && timeline.getHeight() > 0);
    }

    @Test
    public void newProjectGetsAClipIsSavedAndListedOnHomeAfterBack() throws Exception {
        MainActivity editor = open(new Intent());
        assertTrue(editor.clips.isEmpty() && editor.audioClips.isEmpty());
        // A new project already has an id, but nothing is stored under it until there is content
        // to save.
        String id = editor.projectId;
        assertEquals(0, savedJson(id).length());

        // The system file picker (the picker sheet's "Open files") returns one video.
        Uri video = Uri.parse(media("holiday.mp4", 4000));
        // Launching the result launcher records a started-for-result intent on the shadow, and
        // receiveResult returns the picked URI as if the system picker had answered.
        editor.addMediaLauncher.launch(new String[]{"video/*", "image/*"});
        ShadowActivity shadow = shadowOf(editor);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(video));
        // The clip arrives asynchronously, so the test polls rather than asserting straight after
        // the result.
        waitFor("the clip on the timeline", () -> editor.timeline.getClips().size() == 1);
        assertEquals(4000, editor.clips.get(0).durationMs);

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Back both finishes the editor and starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        File projects = new File(editor.getFilesDir(), "projects");
        // The .jpg thumbnail is taken as the sign that the save has finished before the JSON is
        // read.
        waitFor("the project file and thumbnail", () -> new File(projects, id + ".jpg").isFile());
        assertEquals("holiday.mp4", savedJson(id).getJSONArray("clips").getJSONObject(0).getString("name"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.list);
        waitFor("the home row", () -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates its rows only after measure and layout: exactly 720 wide and at
        // most 2000 tall is room for the single row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 2000);
        assertEquals(editor.projectName, ((TextView) list.getChildAt(0).findViewById(R.id.project_title)).getText().toString());
        // The footer counts saved projects, one here.
        assertEquals("Projects (1)", ((TextView) home.findViewById(R.id.footer_text)).getText().toString());
    }

    @Test
    public void unknownProjectIdOpensANewEmptyProject() throws Exception {
        MainActivity editor = open(new Intent().putExtra("project_id", "no-such-project"));
        assertTrue(editor.clips.isEmpty() && editor.audioClips.isEmpty());
        assertEquals(0, editor.timeline.getTotalDurationMs());
        assertFalse(editor.isFinishing());
        // Leaving an empty new project writes nothing.
        editor.onBackPressed();
        // An unknown id keeps its own id, and leaving the empty project still writes no file under
        // it.
        assertEquals(0, savedJson("no-such-project").length());
    }

    @Test
    public void openLinkStartsWithTheLinkPanel() {
        MainActivity editor = open(new Intent().putExtra("open_link", true));
        // The open_link extra makes the editor start with the link sheet already showing.
        assertTrue(editor.linkSheet.isShowing());
        assertTrue(editor.linkSheet.findViewById(R.id.link_panel) != null);
    }
}
