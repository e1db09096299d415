/*
 * Tests the music sheet and the sound-effect sheet against a stub "media" provider that answers
 * every query with the same two songs. Each test opens a project with one 10 s clip and optional
 * audio layers given as JSON, moves the playhead, then taps through the sheets. It checks the
 * audio clips that result, the lane chosen for each and the messages shown. Permission answers
 * travel through Activity's own dispatch path, so the app's real handling runs. The start method
 * pauses frames, starts the licence stub and grants audio read access before any activity exists.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.TestViews;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.LicenceServer;

/** The music sheet (device songs from MediaStore, add to a free lane) and the sound-effect sheet. */
@RunWith(RobolectricTestRunner.class)
public class MusicSheetTest {
    /**
     * Licence stub for each test; its check URL goes into a system property, and stop() shuts it
     * down.
     */
    private LicenceServer licence;

    /** The phone's MediaStore audio table as this host's "media" provider: two songs. */
    public static class DeviceAudio extends ContentProvider {
        /**
         * Each row holds an id, a title, an artist and a duration in ms. The second artist is
         * "<unknown>", and its row shows only the length, 1:02.
         */
        static final Object[][] SONGS = {{11L, "Sunrise", "Band A", 185_000L}, {12L, "Night", "<unknown>", 62_000L}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the selection and the sort order. MatrixCursor fills only the requested
            // projection columns from the named values and drops the rest.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] song : SONGS) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add("_id", song[0]).add("title", song[1]).add("_display_name", song[1] + ".mp3").add("artist", song[2]).add("duration", song[3]);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Read-only provider: insert, delete and update do nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        licence = new LicenceServer(0);
        System.setProperty("creativity.licence.url", licence.checkUrl());
        // Granted up front so the device list loads without a prompt; the refusal test denies it
        // again.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        // Registered under the "media" authority, so the app's MediaStore audio queries reach
        // DeviceAudio.
        Robolectric.setupContentProvider(DeviceAudio.class, "media");
    }

    @After
    public void stop() {
        licence.stop();
    }

    /**
     * One 10 s, 1280×720 video whose trim covers its full length.
     */
    private static final String CLIP = "{\"uri\":\"file:///sdcard/clip.mp4\",\"durationMs\":10000,\"startMs\":0,\"endMs\":10000,\"width\":1280,\"height\":720}";

    /** Add audio → Music library → "On this phone": waits for the list and lays its rows out. */
    private static RecyclerView openDeviceSongs(MainActivity a) throws Exception {
        a.findViewById(R.id.btnAddAudio).performClick();
        ShadowLooper.idleMainLooper();
        TestViews.withText(a.audioSheet.getWindow().getDecorView(), "Music library").performClick();
        ShadowLooper.idleMainLooper();
        a.musicTabs.check(R.id.tabDevice);
        // Waits for both songs, then measures and lays out the list by hand at 1000×2000, so both
        // rows exist as children for getChildAt.
        MediaImportTest.waitFor(() -> a.tracks.size() >= 2);
        RecyclerView list = a.musicSheet.findViewById(R.id.musicList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceSongsAreListedAndAddedOnFreeLanesAtThePlayhead() throws Exception {
        // An empty second argument means the project has no audio layers.
        MainActivity a = ExportTest.openProject(CLIP, "");
        a.seekTo(2000L);
        RecyclerView list = openDeviceSongs(a);
        assertEquals(2, list.getChildCount());
        assertEquals("Sunrise", text(list.getChildAt(0), R.id.songTitle));
        // 185000 ms shows as 3:05, joined to the artist by a bullet.
        assertEquals("Band A  •  3:05", text(list.getChildAt(0), R.id.songArtist));
        assertEquals("Night", text(list.getChildAt(1), R.id.songTitle));
        assertEquals("1:02", text(list.getChildAt(1), R.id.songArtist));

        // The overflow button adds the song at once, at the 2000 ms playhead.
        list.getChildAt(0).findViewById(R.id.songOverflow).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, a.audioClips.size());
        AudioClip sunrise = a.audioClips.get(0);
        assertEquals("Sunrise", sunrise.name);
        // The clip URI is built from row id 11 under the external audio path.
        assertEquals(Uri.parse("content://media/external/audio/media/11"), sunrise.uri);
        assertEquals(2000L, sunrise.timelineStartMs);
        assertEquals(185_000L, sunrise.durationMs);
        assertEquals(0, sunrise.lane);
        assertTrue("the sheet closes after an add", !a.musicSheet.isShowing());

        // Sunrise takes lane 0 from 2000 ms for 185 s, so Night is placed on lane 1.
        list = openDeviceSongs(a);
        list.getChildAt(1).findViewById(R.id.songOverflow).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, a.audioClips.size());
        AudioClip night = a.audioClips.get(1);
        assertEquals(2000L, night.timelineStartMs);
        assertEquals(62_000L, night.durationMs);
        assertEquals("the first song lies there: the next lane", 1, night.lane);
        // Both adds are recorded in the recent list.
        assertEquals(2, MusicLibrary.load(a, MusicLibrary.RECENT).size());
    }

    /** The system's answer to a permission request, delivered as the platform delivers it. */
    private static void answer(MainActivity a, ShadowActivity.PermissionsRequest request, int result) {
        // Builds the result intent with the requested names and one result code. It then calls
        // Activity's private dispatch method by reflection, as the platform does, so the activity
        // routes the answer to its own permission callback.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    @Test
    public void aRefusedAudioPermissionIsAskedOnceAndTheListSaysSo() throws Exception {
        // Denied before the project opens, so opening the device tab has to ask.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_MEDIA_AUDIO");
        MainActivity a = ExportTest.openProject(CLIP, "");
        a.findViewById(R.id.btnAddAudio).performClick();
        ShadowLooper.idleMainLooper();
        TestViews.withText(a.audioSheet.getWindow().getDecorView(), "Music library").performClick();
        ShadowLooper.idleMainLooper();
        a.musicTabs.check(R.id.tabDevice);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(a).getLastRequestedPermission();
        assertNotNull(asked);
        answer(a, asked, PackageManager.PERMISSION_DENIED);
        ShadowLooper.idleMainLooper();
        // The same request object is still the last one: the refusal caused no second prompt.
        assertSame("one refusal, no new request", asked, Shadows.shadowOf(a).getLastRequestedPermission());
        assertTrue(a.tracks.isEmpty());
        TextView empty = a.musicSheet.findViewById(R.id.musicEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Audio access was not allowed", empty.getText().toString());

        // The next open of the list asks again; a grant loads the songs in the same sheet.
        a.musicTabs.check(R.id.tabRecent);
        // Leaving the device tab and checking it again triggers a new request.
        a.musicTabs.check(R.id.tabDevice);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest again = Shadows.shadowOf(a).getLastRequestedPermission();
        assertNotSame(asked, again);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        // The shadow grant comes first so any permission check after the answer passes, and the
        // songs then load into the sheet that is already open.
        answer(a, again, PackageManager.PERMISSION_GRANTED);
        MediaImportTest.waitFor(() -> a.tracks.size() >= 2);
        assertEquals(2, a.tracks.size());
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(a.musicSheet.isShowing());
    }

    @Test
    public void everyLaneFullRefusesTheSong() throws Exception {
        StringBuilder layers = new StringBuilder();
        // Four 5 s layers starting at 0 on lanes 0 to 3, so all four lanes are busy at the 2000 ms
        // playhead.
        for (int lane = 0; lane < 4; lane++) {
            layers.append(lane == 0 ? "" : ",").append("{\"uri\":\"file:///sdcard/s").append(lane)
                    .append(".m4a\",\"durationMs\":5000,\"sourceStartMs\":0,\"sourceEndMs\":5000,\"timelineStartMs\":0,\"lane\":").append(lane).append('}');
        }
        MainActivity a = ExportTest.openProject(CLIP, layers.toString());
        a.seekTo(2000L);
        RecyclerView list = openDeviceSongs(a);
        list.getChildAt(0).findViewById(R.id.songOverflow).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal appears as a toast, and no clip is added.
        assertEquals("All audio layers are full here", ShadowToast.getTextOfLatestToast());
        assertEquals(4, a.audioClips.size());
        assertTrue("the sheet stays open", a.musicSheet.isShowing());
    }

    @Test
    public void popEffectIsSynthesisedAndAdded() throws Exception {
        MainActivity a = ExportTest.openProject(CLIP, "");
        a.seekTo(1500L);
        // Where the synthesised Pop effect is expected to be written.
        File pop = new File(a.getFilesDir(), "sfx/pop.m4a");
        // This host's MediaCodec/MediaMuxer pass the PCM through and its MediaMetadataRetriever
        // parses nothing: it answers the length of the 0.14 s "Pop" with 0.2 s of tail, 340 ms.
        ShadowMediaMetadataRetriever.addMetadata(pop.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "340");
        // The 340 ms length is registered under both the file path and the file-URI data source,
        // so it is found whichever way the duration is read.
        ShadowMediaMetadataRetriever.addMetadata(org.robolectric.shadows.util.DataSource.toDataSource(a, Uri.fromFile(pop)), MediaMetadataRetriever.METADATA_KEY_DURATION, "340");

        TestViews.tapTool(a, "Sound FX");
        TestViews.withText(a.sfxSheet.getWindow().getDecorView(), "Pop").performClick();
        // Synthesis and encoding run in the background; the wait lasts until the clip appears.
        MediaImportTest.waitFor(() -> !a.audioClips.isEmpty());
        // 0.14 s at 44.1 kHz (6174 samples) and 0.2 s of silence, 16-bit: what reached the encoder.
        assertEquals((6174 + 8820) * 2, pop.length());
        assertEquals(1, a.audioClips.size());
        AudioClip effect = a.audioClips.get(0);
        assertEquals("Pop", effect.name);
        assertEquals(Uri.fromFile(pop), effect.uri);
        assertTrue(effect.isEffect);
        // The clip's length is the 340 ms registered above.
        assertEquals(340L, effect.durationMs);
        // The clip is placed at the 1500 ms playhead.
        assertEquals(1500L, effect.timelineStartMs);
        assertTrue("the sheet closes", !a.sfxSheet.isShowing());
    }
}
