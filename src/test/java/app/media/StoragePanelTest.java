/*
 * Tests the storage and add-ons panel that the home screen's size-usage button opens: folder
 * sizes, clearing with confirmation, downloading the link downloader from a local API server with
 * a hash check and unzip, refusal of damaged downloads, deletion and cleanup of leftovers when
 * home starts. setUp starts only the licence server; tests that need packs call startApi, and
 * tearDown stops that server if it was started and clears its property. Rows are found by their
 * first text through TestViews, and waitFor advances the main looper clock in 20 ms steps until a
 * condition holds.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.renvatra.capcutapp.HomeActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.TestViews;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.ApiServer;
import stubs.LicenceServer;

/** The storage and add-ons panel opened from the home screen's size-usage button. */
@RunWith(RobolectricTestRunner.class)
public class StoragePanelTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private LicenceServer licence;
    private ApiServer api;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        licence = new LicenceServer(0);
        System.setProperty("creativity.licence.url", licence.checkUrl());
    }

    @After
    public void tearDown() {
        if (api != null) api.stop();
        System.clearProperty("creativity.api.base");
        licence.stop();
    }

    private void startApi(File packs) throws Exception {
        api = new ApiServer(0, packs);
        System.setProperty("creativity.api.base", api.base());
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            // The clock has to move for the panel's posted work to run, and the short real sleep
            // lets background I/O finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private StoragePanel openPanel() throws InterruptedException {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_size_usage).performClick();
        StoragePanel panel = StoragePanel.of(home);
        // The panel's content appears only after looper steps, so the test waits for the "STORAGE"
        // text before using any row.
        waitFor("panel content", () -> TestViews.texts(panel.container).contains("STORAGE"));
        return panel;
    }

    /** The card or storage row whose first text is title. */
    private static ViewGroup row(StoragePanel panel, String title) {
        for (int i = 0; i < panel.container.getChildCount(); i++) {
            View child = panel.container.getChildAt(i);
            List<String> t = TestViews.texts(child);
            // endsWith allows a prefix before the title in the first text; when no child matches,
            // the method returns null.
            if (child instanceof ViewGroup && !t.isEmpty() && t.get(0).endsWith(title)) return (ViewGroup) child;
        }
        return null;
    }

    /** The row's status text (subtitle of a storage row, status of an add-on card). */
    private static String status(StoragePanel panel, String title) {
        List<String> t = TestViews.texts(row(panel, title));
        // Add-on cards, whose titles start with "Link" or "Offline", have their status as the
        // third text; storage rows have it as the second.
        return t.get(title.startsWith("Link") || title.startsWith("Offline") ? 2 : 1);
    }

    private static Button button(StoragePanel panel, String title) {
        return TestViews.first(row(panel, title), Button.class);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be either the AppCompat or the platform AlertDialog, so the
        // positive button is taken from whichever class it is.
        Button delete = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        delete.performClick();
    }

    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
    }

    private File packagesDir() {
        return new File(new File(home.getNoBackupFilesDir(), "youtubedl-android"), "packages");
    }

    @Test
    public void panelShowsSizesAndClearEmptiesEachFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The 2048 bytes here are shown as "2 KB" below.
        write(new File(app.getCacheDir(), "thumbs/a.jpg"), 2048);
        // 5000 bytes are shown as "4 KB", since 5000 / 1024 ≈ 4.88 is rounded down to whole KB.
        write(new File(app.getExternalFilesDir("downloads"), "clip.mp4"), 5000);
        // 3 * 1024 + 100 = 3172 bytes likewise show as "3 KB".
        write(new File(app.getFilesDir(), "processed/vocals.wav"), 3 * 1024 + 100);
        StoragePanel panel = openPanel();

        assertEquals("2 KB • thumbnails and export leftovers", status(panel, "Temporary files"));
        assertEquals("4 KB • used by your projects", status(panel, "Downloaded from links"));
        assertEquals("3 KB • used by your projects", status(panel, "AI vocal results"));
        assertEquals("Not downloaded • 29 MB", status(panel, "Link downloader"));

        button(panel, "Downloaded from links").performClick();
        // The file still exists after the tap, so clearing waits for the confirmation dialog.
        assertTrue(new File(app.getExternalFilesDir("downloads"), "clip.mp4").exists());
        confirm();
        waitFor("downloads cleared", () -> status(panel, "Downloaded from links").startsWith("0 B"));
        assertArrayEquals(new String[0], app.getExternalFilesDir("downloads").list());
        // Once the folder is empty its row has no clear button any more.
        assertEquals(null, button(panel, "Downloaded from links"));

        button(panel, "AI vocal results").performClick();
        confirm();
        waitFor("vocal results cleared", () -> status(panel, "AI vocal results").startsWith("0 B"));
        assertFalse(new File(app.getFilesDir(), "processed").exists());

        // Temporary files are cleared without a confirmation dialog, so no confirm() call follows.
        button(panel, "Temporary files").performClick();
        waitFor("temporary files cleared", () -> status(panel, "Temporary files").startsWith("0 B"));
        assertArrayEquals(new String[0], app.getCacheDir().list());
    }

    @Test
    public void downloaderDownloadChecksHashUnzipsAndCardTurnsToDelete() throws Exception {
        startApi(new File("stubs/server/packs"));
        StoragePanel panel = openPanel();

        button(panel, "Link downloader").performClick();
        // Starting the download first requests the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        waitFor("card turns to Delete", () -> "Delete".contentEquals(button(panel, "Link downloader").getText()));

        assertEquals("Link downloader is ready.", ShadowToast.getTextOfLatestToast());
        assertTrue(status(panel, "Link downloader").startsWith("✓ Downloaded • "));
        assertTrue(new File(packagesDir(), "python/usr/bin/python").isFile());
        assertTrue(new File(packagesDir(), "ffmpeg/usr/bin/ffmpeg").isFile());
        assertTrue(api.requests.contains("GET /v1/packs/python"));
        assertTrue(api.requests.contains("GET /v1/packs/ffmpeg"));
        assertEquals("0", home.getSharedPreferences("youtubedl-android", 0).getString("pythonLibVersion", null));
        // After the download, the add-on is also reported as installed through AddOnInstaller.
        assertTrue(AddOnInstaller.isInstalled(home, AddonType.DOWNLOADER));
    }

    @Test
    public void wrongHashIsRefusedWithItsMessage() throws Exception {
        File packs = temp.newFolder("packs");
        for (String name : new String[] {"python", "ffmpeg"}) {
            Files.copy(new File("stubs/server/packs", name).toPath(), new File(packs, name).toPath());
        }
        // Appending one byte to the ffmpeg pack makes its hash differ from the expected one.
        Files.write(new File(packs, "ffmpeg").toPath(), new byte[] {0}, StandardOpenOption.APPEND);
        startApi(packs);
        // These three bytes do not match the model's hash the app holds.
        api.models.put("Kim_Vocal_2.onnx", new byte[] {1, 2, 3});
        StoragePanel panel = openPanel();

        // A server error stops the download with its status.
        api.failNext = 503;
        button(panel, "Link downloader").performClick();
        waitFor("server error message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Download failed: Download failed (503)"));
        button(panel, "Link downloader").performClick();
        waitFor("hash message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("damaged"));
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith("Download failed: The download was damaged."));
        // The python pack was intact, yet it is not left behind, and the partial ffmpeg file is
        // removed as well.
        assertFalse(new File(packagesDir(), "python").exists());
        assertFalse(new File(new File(home.getCacheDir(), "addon_dl"), "ffmpeg.part").exists());
        assertEquals("Download", button(panel, "Link downloader").getText().toString());

        // The offline AI model is checked against the hash the app holds.
        button(panel, "Offline AI vocals").performClick();
        waitFor("model failure message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("AI model download was damaged"));
        assertFalse(new File(home.getFilesDir(), "models/Kim_Vocal_2.onnx").exists());
    }

    @Test
    public void deleteRemovesWhatInstallPutThere() throws Exception {
        startApi(new File("stubs/server/packs"));
        Context app = RuntimeEnvironment.getApplication();
        // The add-on is installed directly through the suspend function, run to completion by
        // runBlocking, with a listener that ignores progress.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                AddOnInstaller.install(app, AddonType.DOWNLOADER, (AddOnInstaller.Listener) (f, t) -> { }, cont));
        StoragePanel panel = openPanel();
        assertTrue(new File(packagesDir(), "python/usr/bin/python").isFile());

        button(panel, "Link downloader").performClick();
        confirm();
        waitFor("card turns to Download", () -> "Download".contentEquals(button(panel, "Link downloader").getText()));
        assertFalse(new File(packagesDir(), "python").exists());
        assertFalse(new File(packagesDir(), "ffmpeg").exists());
        // The default passed here is true, so the assertion passes only if a false value is
        // actually stored under "downloader".
        assertFalse(app.getSharedPreferences("addons", 0).getBoolean("downloader", true));
    }

    @Test
    public void homeStartRemovesLeftoversOfAnUnfinishedInstall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File leftover = new File(app.getNoBackupFilesDir(), "youtubedl-android/packages/python/usr/bin/python");
        // A file from an install that never finished is placed where the packs unpack, and
        // starting home is expected to remove the python folder.
        write(leftover, 10);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("leftover removed", () -> !new File(packagesDir(), "python").exists());
    }
}
