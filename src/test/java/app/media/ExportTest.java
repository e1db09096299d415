/*
 * Robolectric tests that drive the editor's export through its UI and inspect the media3
 * Composition it hands to Transformer. Tests that export register pass-through codecs with the
 * shadow MediaCodecList, open a project written as JSON into the projects directory, and tap
 * Export or an audio layer's save tool. They then run the main looper until a Transformer exists,
 * attach a listener to capture the composition, and wait until exportRunning clears. A licence
 * server on a free port runs around each test, and the frame loop stays paused, so posted frame
 * work runs only as a test advances the looper clock. The last test checks the fade processor's
 * gain curve on its own.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.media3.common.util.Size;
import androidx.media3.effect.Presentation;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.EditedMediaItemSequence;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.Transformer;
import androidx.media3.ui.PlayerView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.TestViews;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.internal.Ref;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import stubs.ApiServer;
import stubs.LicenceServer;

/** The export from the editor's toolbar (export sheet, composition, Transformer, result). */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * Started on port 0 before each test, with its check URL published as creativity.licence.url
     * before any activity is built; stopped after each test.
     */
    private LicenceServer licence;

    @Before
    public void start() throws Exception {
        // Resets shared snackbar state so that a message asserted in one test cannot come from an
        // earlier test in the same JVM.
        com.renvatra.capcutapp.TestIsolation.resetSnackbarQueue();
        // With Choreographer paused, frame callbacks run only when a test advances the main
        // looper's clock, which is why the waits below idle for spans of time instead of only
        // draining the queue.
        ShadowChoreographer.setPaused(true);
        // Port 0 lets the system pick a free port; checkUrl carries the port that was chosen.
        licence = new LicenceServer(0);
        System.setProperty("creativity.licence.url", licence.checkUrl());
    }

    @After
    public void stop() {
        licence.stop();
    }

    /** Records how the running export ended: its composition, and its error if it failed. */
    private static final class Ended implements Transformer.Listener {
        /**
         * Set by either callback, so a non-null value shows that the export ended, whatever the
         * outcome.
         */
        Composition composition;
        /**
         * Non-null only when onError ran; asserting it is null means the export completed.
         */
        ExportException error;

        @Override
        public void onCompleted(Composition composition, ExportResult result) {
            this.composition = composition;
        }

        @Override
        public void onError(Composition composition, ExportResult result, ExportException e) {
            this.composition = composition;
            error = e;
        }
    }

    /**
     * Copies a test resource, resolved relative to this class's package, into the app's cache dir,
     * replacing any older copy, so the app can open it by file URI. If the resource does not
     * exist, the stream is null and Files.copy throws.
     */
    static File resource(String name) throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = ExportTest.class.getResourceAsStream(name)) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return out;
    }

    /** A saved project opened from the home list: files/projects/<id>.json, then the editor. */
    static MainActivity openProject(String clipsJson, String layersJson) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Splices the given clip and layer JSON into the clips and layers arrays of p1.json; an
        // empty string gives an empty array.
        File json = new File(MediaHelper.projectsDir(app), "p1.json");
        Files.write(json.toPath(), ("{\"id\":\"p1\",\"name\":\"Trip\",\"clips\":[" + clipsJson + "],\"layers\":[" + layersJson + "]}").getBytes("UTF-8"));
        // The project_id extra names p1, and setup runs the activity from create through resume,
        // so the editor opens that saved project.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("project_id", "p1")).setup().get();
        // Runs the work the editor posted while loading, so the project is on screen before the
        // test acts.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** A pass-through codec that this host's MediaCodecList offers for mime. */
    private static void codec(String mime, boolean encoder) {
        // The name is unique per mime and direction; it identifies the codec both to the codec
        // registry and to the codec list below.
        String name = "host." + mime + (encoder ? ".encoder" : ".decoder");
        // The shadow codec copies each input buffer straight to its output, with 200 000-byte
        // buffers each way, so samples pass through unchanged.
        ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(200_000, 200_000, (in, out) -> out.put(in));
        if (encoder) {
            ShadowMediaCodec.addEncoder(name, config);
        } else {
            ShadowMediaCodec.addDecoder(name, config);
        }
        // Capabilities carry the mime, so MediaCodecList lookups by mime find this codec.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(encoder);
        // Video codecs also advertise a color format and a profile and level: flexible YUV 4:2:0,
        // AVC High, level 4.
        if (mime.startsWith("video/")) {
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
            level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
            caps.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level});
        }
        // Adding the codec to MediaCodecList makes it discoverable; addEncoder or addDecoder above
        // gives it behaviour when it is created by name. Both are needed.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder).setCapabilities(caps.build()).build());
    }

    /**
     * Waits up to 10 s of wall time. With untilStarted it waits until the activity holds a
     * Transformer; otherwise it waits until exportRunning is false. On timeout it returns quietly
     * and leaves the caller's asserts to report the failure.
     */
    private static void idleFor(MainActivity a, boolean untilStarted) throws Exception {
        ShadowLooper main = ShadowLooper.shadowMainLooper();
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            if (untilStarted ? a.activeTransformer != null : !a.exportRunning) {
                return;
            }
            // While waiting for the start, posted tasks run one at a time without moving the
            // clock. When the queue is empty, the loop sleeps 5 ms so work on other threads can
            // post more.
            if (untilStarted && !main.isIdle()) {
                main.runOneTask();
            } else if (untilStarted) {
                Thread.sleep(5);
            } else {
                // Waiting for the end advances the paused clock 100 ms per pass, so frame
                // callbacks and delayed messages run, and then sleeps 20 ms of wall time for work
                // on other threads.
                main.idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void twoClipsAndMusicExportAt720p() throws Exception {
        // Registers a decoder and an encoder for AAC audio and for H.264 video, the two formats
        // this export reads and writes.
        for (String mime : new String[]{"audio/mp4a-latm", "video/avc"}) {
            codec(mime, false);
            codec(mime, true);
        }
        // Both clips use the same 1280x720 resource, referenced as a file: URI into the cache dir.
        String clip = resource("clip720.mp4").toURI().toString();
        String song = resource("song.m4a").toURI().toString();
        // Trims of 500–1800 ms and 0–1200 ms give a row of 1300 + 1200 = 2500 ms. The song layer
        // starts at 400 ms, with a 300 ms fade-in and a 600 ms fade-out.
        MainActivity a = openProject(
                "{\"uri\":\"" + clip + "\",\"durationMs\":2000,\"startMs\":500,\"endMs\":1800,\"width\":1280,\"height\":720},"
                        + "{\"uri\":\"" + clip + "\",\"durationMs\":2000,\"startMs\":0,\"endMs\":1200,\"width\":1280,\"height\":720}",
                "{\"uri\":\"" + song + "\",\"name\":\"song\",\"durationMs\":3000,\"sourceStartMs\":0,\"sourceEndMs\":3000,"
                        + "\"timelineStartMs\":400,\"lane\":0,\"fadeInMs\":300,\"fadeOutMs\":600}");

        TestViews.tapTool(a, "Export");
        // The Original chip keeps the source size, 1280x720, instead of a preset size.
        a.exportSheet.findViewById(R.id.chipResOriginal).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Resolution.ORIGINAL, a.resolution);
        // The 2500 ms row is shown as 0:02.
        assertEquals("1280 × 720 • 30 fps • 0:02", ((TextView) a.exportSheet.findViewById(R.id.exportInfo)).getText().toString());

        a.exportSheet.findViewById(R.id.btnExport).performClick();
        idleFor(a, true);
        assertNotNull("the export started a Transformer", a.activeTransformer);
        // The listener is added right after the Transformer appears and before the looper runs on,
        // so the end callback cannot fire before the listener is attached.
        Ended ended = new Ended();
        a.activeTransformer.addListener(ended);
        File cache = a.getCacheDir();
        // Starting the export wrote these two images to the cache dir; the empty-project test
        // checks that the first one is absent when nothing is exported.
        assertTrue(new File(cache, "black_64.png").length() > 0);
        assertTrue(new File(cache, "transparent_64.png").length() > 0);
        // At this point the latest dialog is the progress dialog; its text names the chosen size,
        // and the progress starts at 0%.
        View progress = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(TestViews.withText(progress, "Exporting 1280×720…"));
        assertNotNull(TestViews.withText(progress, "0%"));

        // The error is not checked here: this export ends through onError, and ended.composition
        // is set on either path, so the composition can still be inspected.
        idleFor(a, false);
        assertFalse(a.exportRunning);
        assertNotNull(ended.composition);
        // Main row: the two clips with their trims, fitted into 1280x720.
        EditedMediaItemSequence main = ended.composition.sequences.get(0);
        assertEquals(2, main.editedMediaItems.size());
        EditedMediaItem first = main.editedMediaItems.get(0);
        assertEquals(500, first.mediaItem.clippingConfiguration.startPositionMs);
        assertEquals(1800, first.mediaItem.clippingConfiguration.endPositionMs);
        assertEquals(0, main.editedMediaItems.get(1).mediaItem.clippingConfiguration.startPositionMs);
        assertEquals(1200, main.editedMediaItems.get(1).mediaItem.clippingConfiguration.endPositionMs);
        // Configuring the Presentation with a 1920x1080 input still gives 1280x720, so the effect
        // fixes the output size instead of following its input.
        assertEquals(new Size(1280, 720), ((Presentation) first.effects.videoEffects.get(0)).configure(1920, 1080));
        // The output size is asked for with no input sizes, so it comes from the export settings
        // alone.
        assertEquals(new Size(1280, 720), ended.composition.videoCompositorSettings.getOutputSize(java.util.Collections.emptyList()));
        // Music: silent until its start (400 ms), cut at the end of the row (2500 ms), with its fades.
        EditedMediaItemSequence music = ended.composition.sequences.get(1);
        // The music sequence opens with a gap item of 400 000 µs, so the song begins at its
        // timelineStartMs.
        assertEquals(2, music.editedMediaItems.size());
        assertEquals(400_000L, music.editedMediaItems.get(0).durationUs);
        EditedMediaItem song0 = music.editedMediaItems.get(1);
        // The song is clipped at 2100 ms of its source: the row ends at 2500 ms and the song
        // starts at 400 ms, so 2500 − 400 = 2100 ms of its 3000 ms are used.
        assertEquals(2100, song0.mediaItem.clippingConfiguration.endPositionMs);
        FadeAudioProcessor fade = (FadeAudioProcessor) song0.effects.audioProcessors.get(0);
        assertEquals(300L, fade.fadeInMs);
        assertEquals(600L, fade.fadeOutMs);
        // The fade's durationMs is the clipped length, 2100, so the 600 ms fade-out runs from 1500
        // ms to 2100 ms, not to the 3000 ms end of the source.
        assertEquals(2100L, fade.durationMs);
        // This host has no OpenGL: media3's video frame processor fails, and the app shows it.
        Dialog failed = ShadowDialog.getLatestDialog();
        // The failure replaces the progress dialog as the latest dialog and is still on screen.
        assertTrue(failed.isShowing());
        assertNotNull(TestViews.withText(failed.getWindow().getDecorView(), "Export failed"));
    }

    @Test
    public void emptyProjectShowsItsMessageAndExportsNothing() {
        // Without a project_id extra, the editor opens with no clips.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TestViews.tapTool(a, "Export");
        a.exportSheet.findViewById(R.id.btnExport).performClick();
        // Half a second of looper time lets the Snackbar be posted and shown while the
        // choreographer is paused.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The message is a Snackbar on the editor's own window (the sheet is another window).
        assertNotNull(TestViews.withText(a.getWindow().getDecorView(), "Add videos first"));
        assertFalse(a.exportRunning);
        assertNull(a.activeTransformer);
        // The cache image is absent, so the export stopped before preparing any of its inputs.
        assertFalse(new File(a.getCacheDir(), "black_64.png").exists());
    }

    /** An audio layer's "Save .m4a": a name asked, then an audio-only export of the trimmed layer. */
    @Test
    public void saveM4aExportsTheTrimmedLayerAlone() throws Exception {
        // Only the AAC pair is registered, because this export carries no video.
        codec("audio/mp4a-latm", false);
        codec("audio/mp4a-latm", true);
        String song = resource("song.m4a").toURI().toString();
        // There are no clips and one layer that uses 500–2500 ms of a 3000 ms song, placed at 0 on
        // the timeline.
        MainActivity a = openProject("", "{\"uri\":\"" + song + "\",\"name\":\"song.m4a\",\"durationMs\":3000,"
                + "\"sourceStartMs\":500,\"sourceEndMs\":2500,\"timelineStartMs\":0,\"lane\":0}");
        // Selecting the layer first makes its tools, including Save .m4a, available to tapTool.
        a.selectAudio(0);
        ShadowLooper.idleMainLooper();
        TestViews.tapTool(a, "Save .m4a");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(TestViews.withText(ask.getWindow().getDecorView(), "Save audio as (.m4a)"));
        ((androidx.appcompat.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The dialog's button posts its work; the paused frame loop lets it run as the clock moves.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Same pattern as the video export: wait for the Transformer, then attach the listener
        // before running to the end.
        idleFor(a, true);
        assertNotNull("the export started a Transformer", a.activeTransformer);
        Ended ended = new Ended();
        a.activeTransformer.addListener(ended);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The panel shows a fixed audio title together with the layer's name.
        assertNotNull(TestViews.withText(panel, "Exporting audio…"));
        assertNotNull(TestViews.withText(panel, "song.m4a"));
        idleFor(a, false);
        assertNull(ended.error);
        EditedMediaItem layer = ended.composition.sequences.get(0).editedMediaItems.get(0);
        // removeVideo makes the item audio-only. The clipping bounds are the layer's source trim,
        // not its position on the timeline.
        assertTrue(layer.removeVideo);
        assertEquals(500, layer.mediaItem.clippingConfiguration.startPositionMs);
        assertEquals(2500, layer.mediaItem.clippingConfiguration.endPositionMs);
        // The save reads the export back with MediaExtractor. This host's MediaExtractor knows only
        // tracks that a test registers (and its MediaMuxer writes bare samples), so the save stops here.
        MediaImportTest.waitFor(() -> TestViews.withText(panel, "Saving failed") != null);
        // The second line of the panel gives the reason for the failure.
        assertNotNull(TestViews.withText(panel, "Saving failed"));
        assertNotNull(TestViews.withText(panel, "The export has no sound"));
    }

    /**
     * The MP3 chip: without the link downloader the add-on is offered first and the export starts
     * once it is installed; the save converts the sound to MP3 and Share/Open carry audio/mpeg.
     */
    @Test
    public void mp3ChipSavesAnMp3AndShareAndOpenCarryItsType() throws Exception {
        // Only AAC codecs are registered: the MP3 chip still exports through AAC, and the
        // conversion to MP3 happens when the file is saved.
        codec("audio/mp4a-latm", false);
        codec("audio/mp4a-latm", true);
        // The add-on server serves packs from stubs/server/packs; its base URL is published as
        // creativity.api.base so that installing the downloader fetches from it.
        ApiServer api = new ApiServer(0, new File("stubs/server/packs"));
        System.setProperty("creativity.api.base", api.base());
        // Registers Robolectric's MediaStore provider so the save can insert a row and the test
        // can query it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        try {
            // The single clip is an audio file declared as 1280x720; only its sound matters for an
            // MP3 export.
            MainActivity a = openProject("{\"uri\":\"" + resource("song.m4a").toURI() + "\",\"durationMs\":3000,\"startMs\":0,\"endMs\":3000,\"width\":1280,\"height\":720}", "");
            TestViews.tapTool(a, "Export");
            a.exportSheet.findViewById(R.id.formatMp3).performClick();
            a.exportSheet.findViewById(R.id.btnExport).performClick();
            // 50 ms of clock lets the offer dialog appear while the paused frame loop holds back
            // other frames.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            androidx.appcompat.app.AlertDialog offer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(TestViews.withText(offer.getWindow().getDecorView(), "Download Link downloader?"));
            assertNull("no export before the add-on", a.activeTransformer);
            // Accepting the offer installs the add-on and only then starts the export, so the test
            // polls for the Transformer.
            offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
            MediaImportTest.waitFor(() -> a.activeTransformer != null);
            assertNotNull("the export started once the add-on was in", a.activeTransformer);
            View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            FileActionListener share = (FileActionListener) shadowOf(TestViews.withText(panel, "Share")).getOnClickListener();
            FileActionListener open = (FileActionListener) shadowOf(TestViews.withText(panel, "Open")).getOnClickListener();
            // Share and Open hold one reference object for the MIME type, so whatever the save
            // stores there is what both buttons send.
            assertSame("one type for both buttons", share.mimeRef, open.mimeRef);

            // This host's Transformer can't write the file (no OpenGL, a muxer without container):
            // the save step runs as the export's end runs it, over a sound of the test's own.
            TextView status = new TextView(a);
            TextView detail = new TextView(a);
            // The state holds share.fileRef, so the saved Uri lands where Share reads it. The
            // trailing arguments give the target name Trip.mp3 and the shared MIME reference.
            EditorLaunchers.saveExport(a, new ExportPanelState(new LinearProgressIndicator(a), status, detail, a, "Trip.mp4",
                    share.fileRef, new TextView(a), true, new Button(a), new Button(a), new Button(a), new PlayerView(a),
                    new Ref.ObjectRef<>(), resource("song.m4a"), "audio/mpeg", new Ref.ObjectRef<>()), "Trip.mp3", true, share.mimeRef);
            // The wait ends on either outcome: a filled mimeRef means the save finished, and a
            // "Saving failed" status means it did not. On failure, the next assert reports the
            // detail text.
            MediaImportTest.waitFor(() -> share.mimeRef.element != null || status.getText().toString().startsWith("Saving failed"));
            assertEquals(detail.getText().toString(), "Saved ✓", status.getText().toString());
            // The detail line is the relative path plus the name; audio saves go under
            // Music/CreativityPro.
            assertEquals("Music/CreativityPro/Trip.mp3", detail.getText().toString());
            Uri saved = (Uri) share.fileRef.element;
            try (Cursor row = a.getContentResolver().query(saved, new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
                assertTrue(row.moveToFirst());
                // The check uses startsWith, not equals, because the MediaStore provider may
                // append to the display name.
                assertTrue(row.getString(0), row.getString(0).startsWith("Trip.mp3"));
                assertEquals("audio/mpeg", row.getString(1));
            }
            // The saved bytes are copied out of MediaStore into a plain file so ffprobe, which
            // runs on the host, can read them.
            File copy = new File(a.getCacheDir(), "saved.mp3");
            try (InputStream in = a.getContentResolver().openInputStream(saved)) {
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // ffprobe prints only the container's format name; "mp3" shows the bytes were
            // converted and are not the AAC input under a new name.
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0", copy.getPath()).start();
            assertEquals("mp3", new String(probe.getInputStream().readAllBytes(), "UTF-8").trim());

            // Share starts a chooser that wraps the send intent, whose type and stream must be
            // audio/mpeg and the saved Uri.
            share.onClick(null);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals("audio/mpeg", sent.getType());
            assertEquals(saved, sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
            // Open starts a view intent with the same Uri and type.
            open.onClick(null);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals("audio/mpeg", view.getType());
            assertEquals(saved, view.getData());
        } finally {
            // The server and the property are cleared even when an assert fails, so later tests
            // never reach a stopped server.
            api.stop();
            System.clearProperty("creativity.api.base");
        }
    }

    /** The fade gain: 0 at the start, full in the middle, 0 at the end; 16-bit samples scaled. */
    @Test
    public void fadeRampsInAndOut() throws Exception {
        // The arguments are duration 1000 ms, fade-in 250 ms and fade-out 500 ms.
        FadeAudioProcessor fade = new FadeAudioProcessor(1000L, 250L, 500L);
        // At 1000 Hz mono 16-bit there is one sample per millisecond and two bytes per sample, so
        // sample n sits at n ms and at byte offset 2n.
        fade.configure(new androidx.media3.common.audio.AudioProcessor.AudioFormat(1000, 1, androidx.media3.common.C.ENCODING_PCM_16BIT));
        // flush after configure makes the configured format active before any input is queued.
        fade.flush(androidx.media3.common.audio.AudioProcessor.StreamMetadata.DEFAULT);
        // 2000 bytes hold 1000 samples, the full 1000 ms, each set to 10000, written in native
        // order.
        ByteBuffer in = ByteBuffer.allocateDirect(2000).order(ByteOrder.nativeOrder());
        while (in.hasRemaining()) {
            in.putShort((short) 10000);
        }
        in.flip();
        fade.queueInput(in);
        ByteBuffer out = fade.getOutput();
        // Sample 0 has gain 0. Sample 125 is halfway through the 250 ms fade-in, so it becomes 0.5
        // × 10000. Sample 400 lies between the fades and keeps full gain.
        assertEquals(0, out.getShort(0));
        assertEquals(5000, out.getShort(125 * 2));
        assertEquals(10000, out.getShort(400 * 2));
        // Sample 750 has 250 ms left of the 500 ms fade-out, giving 0.5. Sample 999 has 1 ms left,
        // giving 1/500 × 10000 = 20.
        assertEquals(5000, out.getShort(750 * 2));
        assertEquals(20, out.getShort(999 * 2));
        // With both fades at 0, isActive is false, and media3 then bypasses the processor so
        // samples reach the output untouched.
        FadeAudioProcessor none = new FadeAudioProcessor(1000L, 0L, 0L);
        none.configure(new androidx.media3.common.audio.AudioProcessor.AudioFormat(1000, 1, androidx.media3.common.C.ENCODING_PCM_16BIT));
        assertFalse("no fades: the processor stays out of the chain", none.isActive());
    }
}
