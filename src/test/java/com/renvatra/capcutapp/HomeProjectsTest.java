/*
 * Robolectric tests that drive HomeActivity's project list the way a user would. Each test writes
 * project JSON files, and sometimes .jpg thumbnails, into the app's files/projects folder, then
 * starts the screen. It then polls: waitFor advances the main looper and sleeps until rowCount
 * reports that the laid-out rows match the adapter's items. Row actions go through the ⋮ popup via
 * menu, and dialogs are read back through ShadowDialog. A LicenceServer's checkUrl is set as a
 * system property before each screen starts, and the static job lists the rows read are emptied
 * after each test.
 */
package com.renvatra.capcutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.media.DownloadJobs;
import app.media.ExportResolution;
import app.media.Job;
import app.media.ListenerNotifier;
import app.media.NetworkState;
import app.media.PendingDownload;
import app.media.StemSeparator;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import stubs.LicenceServer;

/** The home project list and the project actions, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class HomeProjectsTest {
    private LicenceServer licence;
    /**
     * Folder that HomeActivity lists; it is created in setUp so writeProject can save into it
     * before the screen starts.
     */
    private File projects;

    @Before
    public void setUp() throws Exception {
        licence = new LicenceServer(0);
        // Set before any activity is built, so licence checks made by the screen go to this
        // server's checkUrl.
        System.setProperty("creativity.licence.url", licence.checkUrl());
        projects = new File(RuntimeEnvironment.getApplication().getFilesDir(), "projects");
        projects.mkdirs();
    }

    @After
    public void tearDown() {
        // The job lists are static and outlive a test; without clearing them, jobs added by the
        // job-update test would show as progress on rows in later tests.
        StemSeparator.jobs.clear();
        DownloadJobs.jobs.clear();
        licence.stop();
    }

    /** A project file as the editor saves it: clips of (startMs, endMs) and n layers. */
    private void writeProject(String id, String name, long updatedAt, long[][] clips, int layers) throws Exception {
        JSONArray clipArray = new JSONArray();
        for (long[] c : clips) {
            // durationMs is fixed at 60000 while startMs and endMs vary. The row's length text
            // follows endMs minus startMs: a {0, 3725000} clip shows 62:05 even though its
            // durationMs is 60000.
            clipArray.put(new JSONObject().put("uri", "file:///sdcard/" + id + ".mp4").put("name", id)
                    .put("durationMs", 60000).put("startMs", c[0]).put("endMs", c[1]));
        }
        JSONArray layerArray = new JSONArray();
        for (int i = 0; i < layers; i++) {
            // Layer items are counted on the row but, by the expected texts, add nothing to its
            // length: the project with two layers and no clips shows 00:00.
            layerArray.put(new JSONObject().put("uri", "file:///sdcard/song.m4a").put("name", "song")
                    .put("durationMs", 5000).put("sourceEndMs", 5000).put("timelineStartMs", 0));
        }
        // createdAt and updatedAt get the same value, so the sort order the tests check follows
        // the given updatedAt.
        JSONObject json = new JSONObject().put("id", id).put("name", name).put("createdAt", updatedAt)
                .put("updatedAt", updatedAt).put("clips", clipArray).put("layers", layerArray);
        // Saved as <id>.json in UTF-8, so the id must be usable as a file name.
        Files.write(new File(projects, id + ".json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls done for up to 10 seconds and fails with what in the message. Each pass moves the main
     * looper 20 ms forward, which runs posted and delayed tasks such as a deferred reload. It then
     * sleeps 5 ms so work on other threads can progress.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private HomeActivity startHome(int rows) throws InterruptedException {
        // setup() runs create, start and resume, but the rows may not be there right after it, so
        // the row count is awaited rather than read at once.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(rows + " rows", () -> rowCount(home) == rows);
        return home;
    }

    private static int rowCount(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.list);
        // Forces a measure and layout at 720x2000 so the RecyclerView creates child views for the
        // current adapter contents; nothing else lays the view out in these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        // Returns -1 while the adapter's items and the laid-out children disagree, so a wait for n
        // rows only ends once both show n.
        return home.items.size() == list.getChildCount() ? list.getChildCount() : -1;
    }

    private static View row(HomeActivity home, int i) {
        // i is a position among laid-out children; it matches the adapter position only because
        // rowCount has already checked that every item has a child.
        return ((RecyclerView) home.findViewById(R.id.list)).getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String footer(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.footer_text)).getText().toString();
    }

    /** Taps ⋮ on the row and picks the menu item (1 rename, 2 duplicate, 3 delete). */
    private static void menu(HomeActivity home, int row, int item) {
        row(home, row).findViewById(R.id.project_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the item found by id, so the ids 1, 2 and
        // 3 must match the menu that HomeActivity builds.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void listShowsEachProjectRowAndSkipsAnUnreadableFile() throws Exception {
        // The two timestamps are one day apart, and c is one millisecond older than a, so the
        // expected order is b, a, c.
        long newer = 1_700_000_000_000L, older = newer - 86_400_000L;
        writeProject("a", "Holiday", older, new long[][] {{1500, 4000}, {0, 60000}}, 1);
        writeProject("b", "Birthday", newer, new long[][] {{0, 3725000}}, 0);
        writeProject("c", "Empty one", older - 1, new long[0][], 2);
        // Not valid JSON: the list must skip this file and still show the other three, which is
        // why the wait is for three rows.
        Files.write(new File(projects, "broken.json").toPath(), "{not json".getBytes(StandardCharsets.UTF_8));
        // Only b gets a thumbnail file, a 32x18 JPEG, so only the first row has a drawable.
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "jpg", new File(projects, "b.jpg"));

        HomeActivity home = startHome(3);

        assertEquals("Projects (3)", footer(home));
        assertEquals(View.GONE, home.findViewById(R.id.empty_text).getVisibility());
        // Most recently saved first.
        assertEquals("Birthday", text(row(home, 0), R.id.project_title));
        // 3725000 ms is 3725 s, that is 62 minutes 5 seconds; minutes are not rolled over into
        // hours.
        assertEquals("✂ 1 clip(s) • 0 layer item(s) • 62:05", text(row(home, 0), R.id.project_duration));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(newer)),
                text(row(home, 0), R.id.project_date));
        assertNotNull(((ImageView) row(home, 0).findViewById(R.id.project_thumb)).getDrawable());
        assertEquals("Holiday", text(row(home, 1), R.id.project_title));
        // Clips 1500–4000 and 0–60000 give 2500 + 60000 = 62500 ms, shown as 01:02: the 500 ms
        // remainder does not push it to 01:03.
        assertEquals("✂ 2 clip(s) • 1 layer item(s) • 01:02", text(row(home, 1), R.id.project_duration));
        assertNull(((ImageView) row(home, 1).findViewById(R.id.project_thumb)).getDrawable());
        assertEquals("✂ 0 clip(s) • 2 layer item(s) • 00:00", text(row(home, 2), R.id.project_duration));
        // No job is registered for b, so its progress overlay stays hidden.
        assertEquals(View.GONE, row(home, 0).findViewById(R.id.project_overlay).getVisibility());
    }

    @Test
    public void rowAndButtonsOpenTheEditorAndHelp() throws Exception {
        writeProject("p1", "Trip", 1000, new long[][] {{0, 1000}}, 0);
        HomeActivity home = startHome(1);

        // Tapping a row opens the editor with that project's id as the project_id extra.
        row(home, 0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p1", open.getStringExtra("project_id"));

        // btn_export_quality starts the editor with no extras at all, which means a new project.
        home.findViewById(R.id.btn_export_quality).performClick();
        Intent fresh = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), fresh.getComponent().getClassName());
        assertNull(fresh.getExtras());

        // btn_my_site_logins opens the editor with open_link set to true.
        home.findViewById(R.id.btn_my_site_logins).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getBooleanExtra("open_link", false));

        // btn_all_history shows a help dialog whose message mentions renaming.
        home.findViewById(R.id.btn_all_history).performClick();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(((TextView) help.findViewById(android.R.id.message)).getText().toString().contains("rename"));
    }

    @Test
    public void renameThroughTheMenuSavesTheNewName() throws Exception {
        writeProject("p1", "Trip", 1000, new long[][] {{0, 1000}}, 1);
        HomeActivity home = startHome(1);

        // Item 1 opens a dialog whose text field starts out holding the current name.
        menu(home, 0, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = TestViews.first(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("Trip", input.getText().toString());
        // Leading and trailing spaces are typed so the test can check that the saved name is
        // trimmed.
        input.setText("  Summer trip ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The title changes only after the list reloads, so the wait checks both the row count and
        // the new title.
        waitFor("renamed row", () -> rowCount(home) == 1 && text(row(home, 0), R.id.project_title).equals("Summer trip"));
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(projects, "p1.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("Summer trip", saved.getString("name"));
        // Renaming rewrites the file but must keep its one clip and one layer.
        assertEquals(1, saved.getJSONArray("clips").length());
        assertEquals(1, saved.getJSONArray("layers").length());
    }

    @Test
    public void duplicateThroughTheMenuCopiesFileAndThumbnail() throws Exception {
        // Clips 0–2000 and 0–3000 add up to 5000 ms, so the copy shows 00:05.
        writeProject("p1", "Trip", 1000, new long[][] {{0, 2000}, {0, 3000}}, 1);
        // Three raw bytes, not a real image: the test checks only that the file is copied, not
        // what it decodes to.
        Files.write(new File(projects, "p1.jpg").toPath(), new byte[] {1, 2, 3});
        HomeActivity home = startHome(1);

        menu(home, 0, 2);

        waitFor("two rows", () -> rowCount(home) == 2);
        // The copy is listed above the original and named with a " (copy)" suffix.
        assertEquals("Trip (copy)", text(row(home, 0), R.id.project_title));
        assertEquals("✂ 2 clip(s) • 1 layer item(s) • 00:05", text(row(home, 0), R.id.project_duration));
        assertEquals("Projects (2)", footer(home));
        // Two .json and two .jpg files mean the copy got its own project file and thumbnail under
        // another name.
        File[] jsons = projects.listFiles((d, n) -> n.endsWith(".json"));
        File[] jpgs = projects.listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(2, jsons.length);
        assertEquals(2, jpgs.length);
    }

    @Test
    public void deleteThroughTheMenuAsksThenRemovesFiles() throws Exception {
        writeProject("p1", "Trip", 2000, new long[][] {{0, 1000}}, 0);
        writeProject("p2", "Keep", 1000, new long[][] {{0, 1000}}, 0);
        Files.write(new File(projects, "p1.jpg").toPath(), new byte[] {1});
        HomeActivity home = startHome(2);

        // Item 3 asks for confirmation first; until the positive button is pressed, p1.json is
        // still on disk.
        menu(home, 0, 3);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(new File(projects, "p1.json").exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("one row", () -> rowCount(home) == 1);
        assertEquals("Keep", text(row(home, 0), R.id.project_title));
        // Both the project file and its thumbnail are removed, while p2 stays.
        assertFalse(new File(projects, "p1.json").exists());
        assertFalse(new File(projects, "p1.jpg").exists());
        assertEquals("Projects (1)", footer(home));
    }

    @Test
    public void jobUpdatesReloadTheListDebouncedAndShowProgressOnTheRow() throws Exception {
        writeProject("p1", "Trip", 2000, new long[][] {{0, 1000}}, 0);
        HomeActivity home = startHome(1);

        // A vocal job of p1 at half way reports; a project saved meanwhile appears after the delay.
        StemSeparator.jobs.add(new Job(1L, "p1", 1L, Uri.parse("file:///sdcard/a.wav"), "a", true,
                NetworkState.values()[0], "Separating", 0.5f, null, false, false, null, null, false, null));
        // p2 is written after the screen has loaded, so it only shows if the job notification
        // makes the list reload.
        writeProject("p2", "New", 1000, new long[][] {{0, 1000}}, 0);
        // Two notifications in a row do not reload the list at once, as the next assertion shows.
        // The wait that follows advances the looper until the delayed reload has run.
        new ListenerNotifier(3).run();
        new ListenerNotifier(3).run();
        assertEquals(1, home.items.size());
        waitFor("reload after job update", () -> rowCount(home) == 2);
        View trip = row(home, 0);
        // Progress 0.5 shows as 50 on the indicator, with the ♪ badge for a vocal job.
        assertEquals(View.VISIBLE, trip.findViewById(R.id.project_overlay).getVisibility());
        assertEquals("♪", text(trip, R.id.project_badge));
        assertEquals(50, ((CircularProgressIndicator) trip.findViewById(R.id.project_progress)).getProgress());

        // The next burst (a link download of p1 at a quarter) reloads again: the pending flag was cleared.
        DownloadJobs.jobs.add(new PendingDownload(7L, "p1", "Trip", "https://example.invalid/v", "v",
                ExportResolution.values()[0], "Downloading", 0.25f, 0L, false, false, null, null, false));
        // p3 appears only if this second notification triggers a new reload.
        writeProject("p3", "Third", 500, new long[][] {{0, 1000}}, 0);
        new ListenerNotifier(0).run();
        waitFor("second reload", () -> rowCount(home) == 3);
        // With two jobs on p1 the badge shows the count. 37 matches the mean of 0.5 and 0.25,
        // which is 0.375 cut to a whole percent.
        assertEquals("2", text(row(home, 0), R.id.project_badge));
        assertEquals(37, ((CircularProgressIndicator) row(home, 0).findViewById(R.id.project_progress)).getProgress());
    }
}
