/*
 * Checks vocal separation of an audio layer in the editor. Each test writes a half-second stereo
 * WAV, saves a project JSON holding it as a layer, opens the editor on that project and taps
 * through the Vocals sheet. It then waits for the layer's name to gain a suffix in parentheses and
 * compares the samples of the new file with the expected mix. Online runs go to the local API
 * server whose base URL servers() sets; runs on the phone need installAddOn first, which writes a
 * small model and registers the WAV's track with the shadow extractor. Pending jobs live in the
 * "pending_jobs" prefs under "vocals": most tests check that list is "[]" at the end, and one
 * seeds it and reruns App.onCreate.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.widget.TextView;
import com.renvatra.capcutapp.App;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.TestViews;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import stubs.ApiServer;
import stubs.LicenceServer;

/** A music layer's vocals, separated online by the stem server or on the phone by the AI add-on's model. */
@RunWith(RobolectricTestRunner.class)
public class StemSeparatorTest {
    /**
     * 22050 frames at 44100 Hz are half a second, matching the 500 ms duration that layer()
     * writes.
     */
    private static final int FRAMES = 22050;
    private LicenceServer licence;
    private ApiServer api;
    private Context context;

    @Before
    public void servers() throws Exception {
        licence = new LicenceServer(0);
        System.setProperty("creativity.licence.url", licence.checkUrl());
        api = new ApiServer(0, new File("stubs/server/packs"));
        System.setProperty("creativity.api.base", api.base());
        context = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true); // the editor's frame loop re-posts itself every frame
    }

    @After
    public void stop() {
        api.stop();
        licence.stop();
    }

    @Test
    public void onlineKeepVoiceReplacesTheLayerWithTheServersResult() throws Exception {
        short[][] music = music();
        saveProject("online", layer("Song", wav("song.wav", music[0], music[1])));
        MainActivity editor = openEditor("online");

        startVocals(editor, 0, R.id.vocalKeepVoice, R.id.vocalEngineOnline);
        // The separation is finished once the layer's name ends with ")", since the result renames
        // the layer with a suffix such as "(vocals)".
        waitFor(() -> editor.audioClips.get(0).name.endsWith(")"));

        AudioClip layer = editor.audioClips.get(0);
        assertEquals("Song (vocals)", layer.name);
        // The online result is a WAV, so its 44-byte header is skipped before the interleaved left
        // and right samples are read.
        short[] got = samples(new File(layer.uri.getPath()), 44);
        assertEquals(FRAMES * 2, got.length);
        for (int i = 0; i < FRAMES; i++) {
            // Since music() builds left as v + s and right as v − s, (left + right) / 2 is the
            // voice v, which the server's result carries in both channels.
            short mid = (short) ((music[0][i] + music[1][i]) / 2);
            assertEquals(mid, got[2 * i]);
            assertEquals(mid, got[2 * i + 1]);
        }
        // The job on the server is deleted once its result has been fetched.
        assertTrue(api.requests.toString(), api.requests.contains("DELETE /v1/jobs/job1"));
        assertEquals("[]", prefs().getString("vocals", null));
    }

    @Test
    public void serverErrorsShowTheirMessageAndLeaveTheLayer() throws Exception {
        short[][] music = music();
        File song = wav("song.wav", music[0], music[1]);
        File memo = wav("memo.wav", music[0], null);
        saveProject("errors", layer("Song", song), layer("Memo", memo));
        MainActivity editor = openEditor("errors");
        TextView status = editor.findViewById(R.id.statusChip);

        // The upload is refused: the reply's error text is shown.
        api.failNext = 500;
        startVocals(editor, 0, R.id.vocalRemove, R.id.vocalEngineOnline);
        waitFor(() -> status.getText().toString().contains("Failed"));
        // The status chip shows the layer's name, a bullet, "Failed:" and the server's error text.
        assertEquals("Song • Failed: Stand-in server error 500", status.getText().toString());

        // The server takes the job but cannot separate mono audio: its job error is shown, and the job is deleted.
        startVocals(editor, 1, R.id.vocalKeepVoice, R.id.vocalEngineOnline);
        waitFor(() -> status.getText().toString().startsWith("Memo • Failed"));
        assertEquals("Memo • Failed: Send 16-bit stereo PCM audio", status.getText().toString());
        assertTrue(api.requests.toString(), api.requests.contains("DELETE /v1/jobs/job1"));

        // Both failures leave the layers' names and URIs as they were before.
        assertEquals("Song", editor.audioClips.get(0).name);
        assertEquals(Uri.fromFile(song), editor.audioClips.get(0).uri);
        assertEquals("Memo", editor.audioClips.get(1).name);
        assertEquals(Uri.fromFile(memo), editor.audioClips.get(1).uri);
        assertEquals("[]", prefs().getString("vocals", null));
    }

    @Test
    public void onPhoneRunsTheAddOnModelAndWritesTheResult() throws Exception {
        short[][] music = music();
        File song = wav("song.wav", music[0], music[1]);
        installAddOn(song);
        saveProject("phone", layer("Song", song));
        MainActivity editor = openEditor("phone");

        // vocalEngineOff selects processing on the phone with the installed model instead of the
        // server.
        startVocals(editor, 0, R.id.vocalKeepVoice, R.id.vocalEngineOff);
        waitFor(() -> editor.audioClips.get(0).name.endsWith(")"));

        AudioClip layer = editor.audioClips.get(0);
        assertEquals("Song (vocals)", layer.name);
        // The host has no AAC encoder: its pass-through codec and ShadowMediaMuxer leave the encoder's PCM input in the file.
        short[] got = samples(new File(layer.uri.getPath()), 0);
        assertEquals(FRAMES * 2, got.length);
        for (int i = 0; i < FRAMES; i++) {
            // The tolerance of 40 allows for the difference between the model's output and the
            // input: the left channel keeps the music's samples and the right one goes to about 0.
            assertEquals("left " + i, music[0][i], got[2 * i], 40);
            assertEquals("right " + i, 0, got[2 * i + 1], 40);
        }
        assertEquals("[]", prefs().getString("vocals", null));
    }

    @Test
    public void noConnectionMovesTheJobToThePhoneOnlyWithTheAddOn() throws Exception {
        System.setProperty("creativity.api.base", "http://127.0.0.1:1"); // nothing listens there
        short[][] music = music();
        File song = wav("song.wav", music[0], music[1]);
        saveProject("offline", layer("Song", song));
        MainActivity editor = openEditor("offline");
        TextView status = editor.findViewById(R.id.statusChip);

        startVocals(editor, 0, R.id.vocalKeepVoice, R.id.vocalEngineOnline);
        // Without the add-on, a failed connection ends the job with a message pointing to the
        // offline add-on.
        waitFor(() -> status.getText().toString().contains("Failed"));
        assertEquals("Song • Failed: No connection to the AI server. The offline AI add-on would work without it.",
                status.getText().toString());
        assertEquals("Song", editor.audioClips.get(0).name);

        installAddOn(song);
        // The same online choice, made after the add-on is installed, falls back to the phone: the
        // last job records OFFLINE and the note shown below.
        startVocals(editor, 0, R.id.vocalKeepVoice, R.id.vocalEngineOnline);
        waitFor(() -> editor.audioClips.get(0).name.endsWith(")"));
        assertEquals("Song (vocals)", editor.audioClips.get(0).name);
        Job job = StemSeparator.jobs.get(StemSeparator.jobs.size() - 1);
        assertEquals(NetworkState.OFFLINE, job.engine);
        assertEquals("No connection — processing on the phone", job.note);
    }

    @Test
    public void aJobLeftInPrefsRunsAgainAtTheNextStart() throws Exception {
        short[][] music = music();
        File song = wav("song.wav", music[0], music[1]);
        saveProject("replay", layer("Song", song));
        // The seeded entry names the project "replay" and the song's URI and name under the keys
        // p, c, u, n, k and e, with e set to ONLINE.
        prefs().edit().putString("vocals", new JSONArray().put(new JSONObject().put("p", "replay").put("c", 7L)
                .put("u", Uri.fromFile(song).toString()).put("n", "Song").put("k", false).put("e", "ONLINE")).toString()).commit();

        // The next start of the app, with the prefs the last run left.
        ((App) context).onCreate();
        // The project file is loaded again on each poll because no editor is open to hold the
        // layer in memory.
        waitFor(() -> ((AudioClip) MediaHelper.loadProject(context, "replay").layers.get(0)).name.endsWith(")"));

        AudioClip layer = (AudioClip) MediaHelper.loadProject(context, "replay").layers.get(0);
        assertEquals("Song (music)", layer.name);
        // Each left sample should equal (left − right) / 2, which by the construction in music()
        // is the 660 Hz side part s, and the layer is renamed "(music)".
        short[] got = samples(new File(layer.uri.getPath()), 44);
        for (int i = 0; i < FRAMES; i++) {
            assertEquals((short) ((music[0][i] - music[1][i]) / 2), got[2 * i]);
        }
        assertEquals("[]", prefs().getString("vocals", null));
    }

    // ---- the user's steps -------------------------------------------------------------------

    private MainActivity openEditor(String id) {
        // The project_id extra tells the editor which saved project to open.
        Intent intent = new Intent(context, MainActivity.class).putExtra("project_id", id);
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs the work that setup posted, such as loading the project's layers, before the
        // test taps anything.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** Taps the layer, its "Vocals" tool, the two choices and Start. */
    private static void startVocals(MainActivity editor, int layer, int mode, int engine) {
        editor.selectAudio(layer);
        TestViews.tapTool(editor, "Vocals");
        // The sheet has to be showing before its buttons are clicked, and Start must close it
        // again.
        assertTrue(editor.vocalSheet.isShowing());
        editor.vocalSheet.findViewById(mode).performClick();
        editor.vocalSheet.findViewById(engine).performClick();
        editor.vocalSheet.findViewById(R.id.btnVocalStart).performClick();
        assertFalse(editor.vocalSheet.isShowing());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The bound is 20 s of real time; on failure the message lists StemSeparator.jobs for
        // diagnosis.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // The paused Choreographer runs a frame (and lifts its traversal barrier) only as the clock moves.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return;
            assertTrue("timed out: " + StemSeparator.jobs, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The AI add-on's model where it installs (this small one keeps the left channel's spectrum, silences the right). */
    private void installAddOn(File song) throws Exception {
        // The model is written to files/models under the file name the add-on uses.
        File model = new File(new File(context.getFilesDir(), "models"), "Kim_Vocal_2.onnx");
        model.getParentFile().mkdirs();
        Files.write(model.toPath(), leftOnlyModel());
        // The host's extractor is told what the WAV holds: its PCM as an audio/raw track (the raw decoder passes it on).
        byte[] pcm = Files.readAllBytes(song.toPath());
        // The extractor's track holds only the PCM, so the WAV's 44-byte header is cut off before
        // it is registered.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, Uri.fromFile(song), null),
                MediaFormat.createAudioFormat("audio/raw", 44100, 2), java.util.Arrays.copyOfRange(pcm, 44, pcm.length));
    }

    // ---- the user's files -------------------------------------------------------------------

    private android.content.SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this file is where the pending vocal jobs are kept.
        return context.getSharedPreferences("pending_jobs", 0);
    }

    /** Half a second of a centred voice (440 Hz) over music spread to the sides (660 Hz). */
    private static short[][] music() {
        short[][] lr = new short[2][FRAMES];
        for (int i = 0; i < FRAMES; i++) {
            // The peak of |voice ± side| is 10000, which fits in a 16-bit sample without clipping.
            double voice = 6000 * Math.sin(2 * Math.PI * 440 * i / 44100.0);
            double side = 4000 * Math.sin(2 * Math.PI * 660 * i / 44100.0);
            lr[0][i] = (short) Math.round(voice + side);
            lr[1][i] = (short) Math.round(voice - side);
        }
        return lr;
    }

    /** A 16-bit 44.1 kHz PCM WAV in the app's files; right null gives mono. */
    private File wav(String name, short[] left, short[] right) throws Exception {
        int channels = right == null ? 1 : 2;
        // The buffer holds a 44-byte header and the samples; 22050 stereo frames, for example,
        // give 44 + 88200 = 88244 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + left.length * 2 * channels).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length less 8 bytes; then come a 16-byte fmt chunk with format
        // 1 (PCM), the channel count, 44100 Hz, a byte rate of 44100·2·channels, a block size of
        // 2·channels and 16 bits per sample, and finally the size of the data chunk.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + left.length * 2 * channels)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(44100).putInt(44100 * 2 * channels).putShort((short) (2 * channels)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(left.length * 2 * channels);
        for (int i = 0; i < left.length; i++) {
            b.putShort(left[i]);
            // Stereo samples are interleaved as left then right for each frame; mono writes the
            // left sample alone.
            if (right != null) b.putShort(right[i]);
        }
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), b.array());
        return file;
    }

    private static JSONObject layer(String name, File file) throws Exception {
        // The layer covers the source from 0 to 500 ms and is placed at timeline start 0 in lane
        // 0.
        return new JSONObject().put("uri", Uri.fromFile(file).toString()).put("name", name).put("durationMs", 500)
                .put("sourceStartMs", 0).put("sourceEndMs", 500).put("timelineStartMs", 0).put("lane", 0);
    }

    private void saveProject(String id, JSONObject... layers) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject layer : layers) array.put(layer);
        File file = new File(MediaHelper.projectsDir(context), id + ".json");
        // The project has no video clips, only the given layers.
        Files.write(file.toPath(), new JSONObject().put("id", id).put("name", "Clip " + id).put("clips", new JSONArray())
                .put("layers", array).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static short[] samples(File file, int skip) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // skip is 44 for a WAV file and 0 for the raw PCM file; any trailing odd byte is dropped
        // by the division by 2.
        b.position(skip);
        short[] out = new short[b.remaining() / 2];
        b.asShortBuffer().get(out);
        return out;
    }

    // ---- a small ONNX model: y = x * w, w = [1, 1, 0, 0] over the 4 planes of [1, 4, 3072, 256] ----

    private static byte[] leftOnlyModel() {
        // The model is built from the innermost parts outward with the helpers below, each part
        // nested as a length-delimited field.
        byte[] dims = cat(msg(1, field(1, 1)), msg(1, field(1, 4)), msg(1, field(1, 3072)), msg(1, field(1, 256)));
        byte[] type = msg(1, cat(field(1, 1), msg(2, dims)));
        // The weights are four little-endian floats, 16 bytes in all.
        ByteBuffer w = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putFloat(1f).putFloat(1f).putFloat(0f).putFloat(0f);
        byte[] weights = cat(field(1, 1), field(1, 4), field(1, 1), field(1, 1), field(2, 1), str(8, "w"), msg(9, w.array()));
        byte[] node = cat(str(1, "x"), str(1, "w"), str(2, "y"), str(4, "Mul"));
        byte[] graph = cat(msg(1, node), str(2, "g"), msg(5, weights), msg(11, cat(str(1, "x"), msg(2, type))),
                msg(12, cat(str(1, "y"), msg(2, type))));
        return cat(field(1, 7), msg(7, graph), msg(8, cat(str(1, ""), field(2, 13))));
    }

    private static byte[] varint(long v) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Each output byte carries the low 7 bits, with 0x80 set while more bits remain; 300, for
        // example, becomes 0xAC 0x02. The unsigned shift makes negative values end after ten
        // bytes.
        while ((v & ~0x7FL) != 0) {
            b.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        b.write((int) v);
        return b.toByteArray();
    }

    private static byte[] field(int number, long v) {
        // The key is number << 3, which is wire type 0 for a varint value.
        return cat(varint(number << 3), varint(v));
    }

    private static byte[] msg(int number, byte[] body) {
        // Wire type 2 is followed by the body's length and then the body itself; str(8, "w"), for
        // example, gives 0x42 0x01 'w'.
        return cat(varint((number << 3) | 2), varint(body.length), body);
    }

    private static byte[] str(int number, String s) {
        return msg(number, s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.write(p, 0, p.length);
        return b.toByteArray();
    }
}
