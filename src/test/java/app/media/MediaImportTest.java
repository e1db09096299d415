/*
 * Drives the editor's media picker end to end under Robolectric against a fake MediaStore. Helpers
 * insert video, photo and audio rows and write real bytes to each row's data file. Tests then open
 * the editor, grant the permission it asks for, tap grid cells by item name and press Add. Frames
 * are paused and the main looper is idled by hand, so waitFor steps 16 ms frames while background
 * loading runs until a condition holds. setUp must run first so the fake provider and the licence
 * property exist before any activity starts.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.TestViews;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import stubs.LicenceServer;

/** The editor's picker sheet lists MediaStore media; Add puts clips on the main row or an overlay lane. */
@RunWith(RobolectricTestRunner.class)
public class MediaImportTest {
    /**
     * Local licence stub created for each test. Its check URL reaches the app through a system
     * property, and tearDown stops it.
     */
    private LicenceServer licence;

    @Before
    public void setUp() throws Exception {
        com.renvatra.capcutapp.TestIsolation.resetSnackbarQueue();
        licence = new LicenceServer(0);
        System.setProperty("creativity.licence.url", licence.checkUrl());
        // The editor's frame loop reposts itself every frame; frames run only as a test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Registers Robolectric's fake media provider under the MediaStore authority, so the
        // insert and query helpers below work on an in-memory table whose rows carry a DATA file
        // path.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        licence.stop();
    }

    // ---- media the tests write (shared with PlaybackTest) ----

    static Uri insert(Uri collection, String name, String mime, String dir, long durationMs) {
        // A positive duration is stored in the row and also registered with the shadow metadata
        // retriever for the same data source, since that shadow reports only registered values.
        // With durationMs 0 neither happens, which is how addVideo makes a video whose length
        // cannot be read.
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        if (durationMs > 0) v.put(MediaStore.MediaColumns.DURATION, durationMs);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(collection, v);
        if (durationMs > 0) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        }
        return uri;
    }

    static OutputStream open(Uri uri) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Reads the DATA path the provider gave the row and creates its parent folders, so the
        // returned stream writes the bytes a reader of the URI will see. The caller closes the
        // stream.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File f = new File(c.getString(0));
            f.getParentFile().mkdirs();
            return new FileOutputStream(f);
        }
    }

    /** A video row; durationMs 0 leaves it without a readable duration. */
    static Uri addVideo(String name, long durationMs) throws Exception {
        Uri uri = insert(MediaStore.Video.Media.getContentUri("external"), name, "video/mp4", "Movies/", durationMs);
        try (OutputStream out = open(uri)) {
            // 64 zero bytes make the file non-empty; the duration comes from the registered
            // metadata, not from this content.
            out.write(new byte[64]);
        }
        return uri;
    }

    static Uri addPhoto(String name) throws Exception {
        Uri uri = insert(MediaStore.Images.Media.getContentUri("external"), name, "image/png", "Pictures/", 0);
        try (OutputStream out = open(uri)) {
            // A real 40×30 PNG, so decoding the row as an image succeeds.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** A 16-bit mono 44.1 kHz WAV tone. */
    static Uri addAudio(String name, long durationMs) throws Exception {
        Uri uri = insert(MediaStore.Audio.Media.getContentUri("external"), name, "audio/x-wav", "Music/", durationMs);
        int rate = 44100;
        // Sample count from the duration: 2000 ms gives 44100 × 2000 / 1000 = 88200. The product
        // is computed as a long, so it cannot overflow before the division.
        int samples = (int) (rate * durationMs / 1000);
        try (DataOutputStream out = new DataOutputStream(open(uri))) {
            // The RIFF/WAVE header is little-endian but DataOutputStream writes big-endian, so
            // each number is byte-reversed. The RIFF size is the 36 header bytes after it plus 2
            // bytes per sample.
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            // fmt chunk: size 16, PCM format 1, one channel, the sample rate, a byte rate of rate
            // × 2, block align 2 and 16 bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            // Size of the data chunk in bytes, two for each mono 16-bit sample.
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                // A 440 Hz sine at amplitude 8000, well inside the 16-bit range.
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / rate))));
            }
        }
        return uri;
    }

    /** Idles the main looper until done holds, while background work runs (bounded). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 30 s of wall time, so the final assert fails with "timed out" instead of
        // hanging the run.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            frame();
            // A real sleep lets background threads make progress between looper idles.
            Thread.sleep(10);
        }
        // One last idle runs callbacks posted by the work that just finished before the check.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** One frame: the main looper's work, layout and the editor's frame loop. */
    static void frame() {
        // Advances the paused main looper clock by 16 ms, so choreographer frames due in that span
        // run.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    static List<String> texts(View view) {
        ArrayList<String> out = new ArrayList<>();
        // Collects text depth first from shown TextViews only, so a message counts only while it
        // is visible.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    // ---- the user's steps ----

    private MainActivity editor;

    /** Opens the editor and the picker sheet the way a new user does; the first time it asks for access. */
    private MediaPickerSheet openPicker(Runnable tapAdd) throws Exception {
        // Each call builds a new activity through its full start-up and keeps it in editor, where
        // the tap lambdas read it.
        editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        tapAdd.run();
        ShadowLooper.idleMainLooper();
        // The tap requested a permission. It is granted on the shadow application and the result
        // is replayed with a new int array, whose zeros equal PERMISSION_GRANTED, so the picker
        // proceeds.
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // The sheet is created lazily. The wait covers loading the videos and laying out at least
        // one cell.
        MediaPickerSheet sheet = (MediaPickerSheet) editor.mediaPickerLazy.getValue();
        waitFor(() -> !sheet.videos.isEmpty() && sheet.list.getChildCount() > 0);
        return sheet;
    }

    /** Taps the grid cell whose name is the one given (cells show the duration; the name is the item's). */
    private static void tapCell(MediaPickerSheet sheet, String name) {
        // A frame first so the list has laid out its visible children. Only those are searched,
        // and each cell's adapter position maps it back to its item.
        frame();
        RecyclerView list = sheet.list;
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            PickedFile item = (PickedFile) sheet.displayedItems.get(list.getChildAdapterPosition(cell));
            if (item.displayName.equals(name)) {
                cell.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when no laid-out cell carries the name, for example because it is on a tab that
        // is not showing.
        throw new AssertionError("no cell " + name);
    }

    @Test
    public void pickTwoVideosAddThemAndUndo() throws Exception {
        // 2000 and 65000 ms show as 0:02 and 1:05 and add up to 67000 ms on the timeline.
        addVideo("beach.mp4", 2000);
        addVideo("city.mp4", 65000);
        addPhoto("cat.png");
        MediaPickerSheet sheet = openPicker(() -> editor.findViewById(R.id.btnAddMedia).performClick());

        // The videos tab shows each video with its length (m:ss); the photos tab shows the photo.
        List<String> cells = texts(sheet.list);
        assertTrue(cells.toString(), cells.contains("0:02") && cells.contains("1:05"));
        ArrayList<String> names = new ArrayList<>();
        for (Object item : sheet.displayedItems) names.add(((PickedFile) item).displayName);
        assertTrue(names.toString(), names.contains("beach.mp4") && names.contains("city.mp4"));
        // Checking a chip re-filters displayedItems; idling applies the change.
        sheet.filterChips.check(R.id.chipFilePhotos);
        ShadowLooper.idleMainLooper();
        names.clear();
        for (Object item : sheet.displayedItems) names.add(((PickedFile) item).displayName);
        assertTrue(names.toString(), names.contains("cat.png"));
        sheet.filterChips.check(R.id.tabVideos);
        ShadowLooper.idleMainLooper();

        tapCell(sheet, "beach.mp4");
        tapCell(sheet, "city.mp4");
        // Each tap toggles one selection, and the Add label counts the selected items.
        assertEquals("Add (2)", sheet.addButton.getText().toString());
        sheet.addButton.performClick();
        // The clips arrive off the main thread, so the test waits for both; clip 0 is beach and
        // clip 1 is city.
        waitFor(() -> editor.clips.size() == 2);
        assertEquals(2000, editor.clips.get(0).durationMs);
        assertEquals(65000, editor.clips.get(1).durationMs);
        assertEquals(67000, editor.getVideoDurationMs());

        // A single undo removes both clips of the one add.
        editor.findViewById(R.id.btnUndo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, editor.clips.size());
    }

    @Test
    public void aVideoWithoutReadableDurationIsSkippedWithAMessage() throws Exception {
        // Duration 0 registers no metadata, so reading the length fails on Add.
        addVideo("broken.mp4", 0);
        MediaPickerSheet sheet = openPicker(() -> editor.findViewById(R.id.btnAddMedia).performClick());
        tapCell(sheet, "broken.mp4");
        sheet.addButton.performClick();
        // The message is awaited on the whole decor view, where the editor shows it.
        waitFor(() -> texts(editor.getWindow().getDecorView()).contains("Could not read the selected item(s)"));
        assertEquals(0, editor.clips.size());
    }

    @Test
    public void aPhotoAddedAsOverlayLandsOnAnOverlayLane() throws Exception {
        addPhoto("sticker.png");
        // Opening from the Overlay tool puts the sheet in OVERLAY mode, so Add goes to audioClips
        // on lane 0 and not to the main clips.
        MediaPickerSheet sheet = openPicker(() -> TestViews.tapTool(editor, "Overlay"));
        assertEquals(PickMode.OVERLAY, sheet.mode);
        sheet.filterChips.check(R.id.chipFilePhotos);
        ShadowLooper.idleMainLooper();
        tapCell(sheet, "sticker.png");
        sheet.addButton.performClick();
        waitFor(() -> editor.audioClips.size() == 1);
        AudioClip overlay = editor.audioClips.get(0);
        assertTrue(overlay.isVideo && overlay.isPhoto);
        assertEquals(0, overlay.lane);
        assertEquals(0, editor.clips.size());
        // A photo has no length of its own; the overlay is given 3000 ms.
        assertEquals(3000, overlay.getSourceDuration());
    }
}
