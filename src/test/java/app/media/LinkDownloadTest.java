/*
 * Robolectric tests of importing media from a web link, run end to end against local servers.
 * Before each test, a licence server, the add-on server and an HttpServer on a loopback port are
 * started, Robolectric's MediaStore provider is registered, and the downloader add-on is installed
 * by running its coroutine install to completion. After each test, every queued download job is
 * cancelled and the servers are stopped. Tests open the editor from the home screen's link button,
 * type or paste a URL, and poll the main looper with await until the panel, the timeline, the job
 * list or MediaStore shows the expected state. The served video and thumbnail are built once per
 * class with ffmpeg.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;
import com.google.android.material.chip.Chip;
import com.renvatra.capcutapp.App;
import com.renvatra.capcutapp.HomeActivity;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.SiteLoginActivity;
import com.renvatra.capcutapp.WorkService;
import com.renvatra.capcutapp.TestViews;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import stubs.ApiServer;
import stubs.LicenceServer;

/**
 * Link download as a user runs it: the downloader add-on is installed from the loopback add-on
 * server, the editor is opened from the home screen's link button, and yt-dlp (Debian's, through the
 * youtubedl-android stand-in) reads a page and a small video served on loopback by this test.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkDownloadTest {
    /**
     * Bytes of the 1 s test video. They are served for every .mp4 path and are also the byte count
     * expected in the MediaStore row.
     */
    private static byte[] clip;
    /**
     * PNG bytes served at /thumb.png; the image is 64 px wide, which the preview test checks.
     */
    private static byte[] thumb;

    private LicenceServer licence;
    private ApiServer api;
    private HttpServer site;
    private String base;
    /**
     * Stays closed so /slow media stalls after each part; stop counts it down so a stalled serving
     * thread ends at once instead of waiting its full 60 s.
     */
    private final CountDownLatch releaseSlow = new CountDownLatch(1);
    /** The tag of the yt-dlp release that release.json names. */
    private String releaseTag;
    private Application app;

    /** A 1 s 320x240 video with a tone, and a 64x48 picture, made with ffmpeg. */
    @BeforeClass
    public static void makeMedia() throws Exception {
        // The media goes into a fresh temp dir, and the reads below keep the bytes in memory for
        // the whole class.
        File dir = Files.createTempDirectory("linkdl").toFile();
        File mp4 = new File(dir, "clip.mp4");
        File png = new File(dir, "thumb.png");
        // A 10 fps test pattern plus a 440 Hz sine, cut to 1 s and encoded as H.264 and AAC;
        // -shortest ends the file with the shorter stream.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", "1", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-shortest", mp4.getPath());
        // A single frame of the test pattern at 64x48.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1", png.getPath());
        clip = Files.readAllBytes(mp4.toPath());
        thumb = Files.readAllBytes(png.toPath());
    }

    private static void run(String... command) throws Exception {
        // inheritIO shows ffmpeg's own errors in the test output, and the assert message is the
        // full command, so a failing command is named.
        Process p = new ProcessBuilder(command).inheritIO().start();
        assertEquals(String.join(" ", command), 0, p.waitFor());
    }

    @Before
    public void start() throws Exception {
        // The editor's frame loop reposts itself every frame: frames run as the clock moves.
        ShadowChoreographer.setPaused(true);
        // Each 16 ms of clock the tests advance runs one editor frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        com.renvatra.capcutapp.TestIsolation.resetSnackbarQueue();
        licence = new LicenceServer(0);
        System.setProperty("creativity.licence.url", licence.checkUrl());
        api = new ApiServer(0, new File("stubs/server/packs"));
        System.setProperty("creativity.api.base", api.base());
        // Port 0 on the loopback address lets the system pick a free port, which is read back from
        // getAddress.
        site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path goes to serve, which picks the answer by suffix and by name.
        site.createContext("/", this::serve);
        site.start();
        base = "http://127.0.0.1:" + site.getAddress().getPort();
        // The Android host's MediaStore.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        app = RuntimeEnvironment.getApplication();
        // The add-on as the storage panel installs it: packs from the add-on server.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> AddOnInstaller.install(app,
                AddonType.DOWNLOADER, (AddOnInstaller.Listener) (f, t) -> { }, cont));
        assertTrue(AddOnInstaller.isInstalled(app, AddonType.DOWNLOADER));
    }

    @After
    public void stop() {
        // Cancels every job still listed and then clears the list, which is static and would
        // otherwise carry over into the next test.
        for (PendingDownload job : DownloadJobs.jobs) {
            DownloadJobs.cancelJob(app, job.id);
        }
        DownloadJobs.jobs.clear();
        // Frees any serving thread stalled on /slow before the site is stopped.
        releaseSlow.countDown();
        // Only some tests set these properties; clearing them returns later tests to the default
        // update URL and the default yt-dlp.
        System.clearProperty("youtubedl.update.url");
        System.clearProperty("youtubedl.ytdlp");
        // An updated yt-dlp would serve later tests in this JVM.
        new File(app.getNoBackupFilesDir(), "yt-dlp/yt-dlp").delete();
        // stop(0) closes the site at once, without waiting for open exchanges.
        site.stop(0);
        api.stop();
        licence.stop();
    }

    /**
     * page.html (og tags of a video page), clip.mp4 sent in four parts, thumb.png; slow.* stalls;
     * release.json (a yt-dlp release of releaseTag) and its file yt-dlp, a copy of Debian's.
     */
    private void serve(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        boolean slow = path.startsWith("/slow");
        byte[] body;
        String type;
        // Any .html path that does not contain "missing" gets a page whose og tags point to the
        // thumbnail and to a video, and /slow pages point to /slow.mp4. A "missing" page falls
        // through to the 404 branch, which produces the HTTP Error 404 the failure tests look for.
        if (path.endsWith(".html") && !path.contains("missing")) {
            String media = slow ? "/slow.mp4" : "/clip.mp4";
            body = ("<html><head><title>Test page</title>"
                    + "<meta property=\"og:title\" content=\"Loopback test clip\">"
                    + "<meta property=\"og:image\" content=\"" + base + "/thumb.png\">"
                    + "<meta property=\"og:video\" content=\"" + base + media + "\">"
                    + "<meta property=\"og:video:type\" content=\"video/mp4\"></head><body></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            type = "text/html";
        } else if (path.endsWith(".mp4")) {
            body = clip;
            type = "video/mp4";
        } else if (path.equals("/thumb.png")) {
            body = thumb;
            type = "image/png";
        } else if (path.equals("/release.json")) {
            // release.json names releaseTag, so each test chooses whether the release matches the
            // installed version or is newer; its one asset links to /yt-dlp on this server.
            body = ("{\"tag_name\": \"" + releaseTag + "\", \"assets\": [{\"name\": \"yt-dlp\", "
                    + "\"browser_download_url\": \"" + base + "/yt-dlp\"}]}").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.equals("/yt-dlp")) {
            // The served yt-dlp is a copy of the one found on PATH, so an update installs a
            // working program.
            body = Files.readAllBytes(debianYtDlp().toPath());
            type = "application/octet-stream";
        } else {
            // A length of -1 sends no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            // The body goes out in four writes of length/4 + 1 bytes, with the last one shorter; a
            // 1001-byte body, for example, is sent as 251, 251, 251 and 248 bytes. The +1 keeps
            // the step positive for bodies under 4 bytes.
            int part = body.length / 4 + 1;
            for (int at = 0; at < body.length; at += part) {
                out.write(body, at, Math.min(part, body.length - at));
                out.flush();
                // Only video is paced. A 150 ms pause between parts lets the tasks dialog see
                // partial progress. /slow waits on the latch for up to 60 s per part, which keeps
                // the download running until the test cancels it or stop opens the latch.
                if (type.equals("video/mp4")) {
                    if (slow) {
                        releaseSlow.await(60, TimeUnit.SECONDS);
                    } else {
                        Thread.sleep(150);
                    }
                }
            }
        } catch (Exception e) {
            // The client went away (a cancelled download).
        }
    }

    /** Runs the main looper (its clock too) until done holds, for at most 60 s. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is 60 s of wall time, while each pass also moves the looper clock 100 ms.
        // On timeout, the failure message lists the current jobs.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (true) {
            // Idling comes first so posted results and frames run before done is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out: " + what + " " + DownloadJobs.jobs);
            }
            // The sleep between passes gives download threads and yt-dlp real time to make
            // progress.
            Thread.sleep(25);
        }
    }

    /** Home screen, its link button, and the editor it opens with the link panel. */
    private MainActivity openLinkEditor() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The click starts the editor with open_link set. Robolectric only records started
        // activities, so the test launches that intent itself.
        home.findViewById(R.id.btn_my_site_logins).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("open_link", false));
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling runs the editor's posted work, which shows the link sheet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("link sheet shown", editor.linkSheet.isShowing());
        return editor;
    }

    /** Types the link, picks the quality chip and taps Download. */
    private static void download(MainActivity editor, String url, int chip) {
        LinkImportPanel panel = editor.linkImportPanel;
        // The link is entered by setting the field's text, and the quality is picked by checking
        // its chip before the action button reads it.
        panel.urlInput.setText(url);
        ((Chip) panel.root.findViewById(chip)).setChecked(true);
        panel.root.findViewById(R.id.btn_link_action).performClick();
    }

    /** MediaStore rows under Creativity Pro in the collection: display name and byte count. */
    private List<String> mediaStore(Uri collection) throws Exception {
        // Reads _ID, name and relative path, keeps only rows whose path contains "Creativity Pro",
        // and opens each row's content to report it as the name, a space and the byte count.
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            // A null cursor yields an empty list.
            while (c != null && c.moveToNext()) {
                if (!c.getString(2).contains("Creativity Pro")) {
                    continue;
                }
                Uri row = Uri.withAppendedPath(collection, String.valueOf(c.getLong(0)));
                try (InputStream in = app.getContentResolver().openInputStream(row)) {
                    rows.add(c.getString(1) + " " + in.readAllBytes().length);
                }
            }
        }
        return rows;
    }

    @Test
    public void pastedLinkShowsTitleAndThumbnail() throws Exception {
        MainActivity editor = openLinkEditor();
        LinkImportPanel panel = editor.linkImportPanel;
        app.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("shared", "Watch this " + base + "/page.html !"));
        panel.root.findViewById(R.id.btn_paste_link).performClick();
        assertEquals(base + "/page.html", panel.urlInput.getText().toString());

        // The checking row is hidden once the preview lookup ends, whether it succeeded or failed.
        await("preview", () -> panel.checkingRow.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, panel.previewView.getVisibility());
        assertEquals("Loopback test clip", panel.statusLabel.getText().toString());
        // urlText starts with Generic, the yt-dlp extractor that matches a page carrying only og
        // tags.
        assertTrue(panel.urlText.getText().toString(), panel.urlText.getText().toString().startsWith("Generic"));
        BitmapDrawable picture = (BitmapDrawable) panel.previewImage.getDrawable();
        assertNotNull("thumbnail shown", picture);
        // A width of 64 matches /thumb.png, so the shown bitmap was decoded from that thumbnail.
        assertEquals(64, picture.getBitmap().getWidth());
    }

    @Test
    public void download720RunsInBackgroundToMediaStoreAndTimeline() throws Exception {
        MainActivity editor = openLinkEditor();
        download(editor, base + "/page.html", R.id.chipQ720);
        // The field is cleared once the download is queued.
        assertEquals("", editor.linkImportPanel.urlInput.getText().toString());
        // Queuing the download starts WorkService.
        assertEquals(WorkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The job is also saved as JSON under "downloads" in pending_jobs, with q holding the
        // quality, so it can run again after a restart.
        JSONArray saved = new JSONArray(app.getSharedPreferences("pending_jobs", 0).getString("downloads", "[]"));
        assertEquals("P720", saved.getJSONObject(0).getString("q"));

        // The tasks dialog follows the job's progress.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnTasks).performClick();
        List<String> seen = new ArrayList<>();
        // Each pass records the tasks list text, so the progress line can be checked after the
        // clip has landed.
        await("added to the timeline", () -> {
            seen.add(TestViews.text(editor.tasksList));
            return editor.clips.size() == 1;
        });
        // The progress line shows two percentages separated by a bullet.
        assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.matches("(?s).*Downloading \\d+% • \\d+%.*")));
        assertTrue(editor.clips.get(0).uri.getPath().endsWith("Loopback test clip.mp4"));
        assertTrue(TestViews.text(editor.tasksList), TestViews.text(editor.tasksList).contains("Nothing is running."));
        // There is exactly one MediaStore video row with the clip's full byte count, named after
        // the page's og:title plus .mp4.
        assertEquals(List.of("Loopback test clip.mp4 " + clip.length),
                mediaStore(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)));
        // A finished job leaves an empty array in pending_jobs.
        assertEquals("[]", app.getSharedPreferences("pending_jobs", 0).getString("downloads", null));
        await("work service released", () -> WorkService.activeCount() == 0);

        // A finished download that can't be read says so, and adds nothing.
        File broken = new File(app.getCacheDir(), "Broken.mp4");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app, Uri.fromFile(broken)), new IllegalArgumentException("unreadable"));
        com.renvatra.capcutapp.TestIsolation.resetSnackbarQueue();
        // Hands a finished PendingDownload straight to the open editor without any download; the
        // clip count must stay 1.
        ActiveJobs.addToOpenEditor(editor.projectId, new PendingDownload(7, editor.projectId, "p", null, "Broken",
                ExportResolution.P720, "Done", 1f, 0, true, false, null, broken, false));
        await("its message", () -> TestViews.withText(editor.getWindow().getDecorView(), "Could not add: Broken") != null);
        assertEquals(1, editor.clips.size());
    }

    @Test
    public void audioOnlyGivesAnAudioLayer() throws Exception {
        MainActivity editor = openLinkEditor();
        // The audio chip asks for audio only, so the result becomes an audio layer named after the
        // title with .m4a.
        download(editor, base + "/page.html", R.id.chipQAudio);
        await("audio layer", () -> editor.audioClips.size() == 1);
        assertTrue(editor.audioClips.get(0).uri.getPath().endsWith("Loopback test clip.m4a"));
        assertTrue(editor.clips.isEmpty());
        List<String> rows = mediaStore(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY));
        assertEquals(rows.toString(), 1, rows.size());
        // (Robolectric's MediaStore fake adds ".m4a" again for audio/mp4; Android keeps the name.)
        assertTrue(rows.get(0), rows.get(0).startsWith("Loopback test clip.m4a"));
    }

    @Test
    public void failingLinkShowsItsMessage() throws Exception {
        MainActivity editor = openLinkEditor();
        LinkImportPanel panel = editor.linkImportPanel;
        // Typing the URL alone starts the preview; here the page answers 404.
        panel.urlInput.setText(base + "/missing.html");
        await("preview", () -> panel.checkingRow.getVisibility() == View.GONE);
        assertEquals("Couldn't read this link", panel.statusLabel.getText().toString());
        assertTrue(panel.urlText.getText().toString(), panel.urlText.getText().toString().contains("HTTP Error 404"));

        // Downloading the same URL still queues a job, which fails and stays listed with failed
        // set.
        download(editor, base + "/missing.html", R.id.chipQ720);
        await("failed", () -> !DownloadJobs.jobs.isEmpty() && DownloadJobs.jobs.get(0).failed);
        shadowOf(Looper.getMainLooper()).idle();
        String status = panel.linkStatus.getText().toString();
        // The status names the host first, then the yt-dlp error text.
        assertTrue(status, status.startsWith("Download failed: 127.0.0.1 • ") && status.contains("HTTP Error 404"));
        // A failed job is dropped from pending_jobs, so it does not run again at the next start.
        assertEquals("[]", app.getSharedPreferences("pending_jobs", 0).getString("downloads", null));
        assertTrue(editor.clips.isEmpty());
    }

    @Test
    public void stopInTheTasksDialogCancelsTheDownload() throws Exception {
        MainActivity editor = openLinkEditor();
        // /slow.html points to /slow.mp4, which stalls after its first part, so the job stays in
        // Downloading until it is stopped.
        download(editor, base + "/slow.html", R.id.chipQ720);
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnTasks).performClick();
        await("downloading", () -> TestViews.text(editor.tasksList).contains("Downloading"));
        // ytDlpRunning looks for a live child process whose command line contains the page URL.
        assertTrue(ytDlpRunning("slow.html"));

        // In a tasks row, the stop button is the second child.
        ViewGroup row = (ViewGroup) editor.tasksList.getChildAt(0);
        ((Button) row.getChildAt(1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping removes the job from the list and from pending_jobs straight away, on the main
        // thread.
        assertTrue(DownloadJobs.jobs.isEmpty());
        assertEquals("[]", app.getSharedPreferences("pending_jobs", 0).getString("downloads", null));
        assertEquals("Download stopped", editor.linkStatusText);
        // The process and the service end asynchronously, so both are awaited.
        await("yt-dlp ended", () -> !ytDlpRunning("slow.html") && WorkService.activeCount() == 0);
        assertTrue(editor.clips.isEmpty());
        // No partial file reaches MediaStore.
        assertTrue(mediaStore(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)).isEmpty());
    }

    /**
     * Returns the first executable yt-dlp among the PATH directories, and fails the calling test
     * with an AssertionError when there is none.
     */
    private static File debianYtDlp() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "yt-dlp").canExecute()) {
                return new File(dir, "yt-dlp");
            }
        }
        throw new AssertionError("no yt-dlp on the PATH");
    }

    /** The link panel's Update downloader: up to date, a newer release installed, a failed check. */
    @Test
    public void updateDownloaderInstallsANewerRelease() throws Exception {
        MainActivity editor = openLinkEditor();
        // The version that the PATH yt-dlp reports is used both as the up-to-date tag and in the
        // expected messages.
        Process p = new ProcessBuilder(debianYtDlp().getPath(), "--version").start();
        String version = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        File installed = new File(app.getNoBackupFilesDir(), "yt-dlp/yt-dlp");
        // The update check reads the release from this URL instead of its default.
        System.setProperty("youtubedl.update.url", base + "/release.json");
        // In this panel, btn_clear_link is the view that runs Update downloader.
        View update = editor.linkImportPanel.root.findViewById(R.id.btn_clear_link);

        // With the release tag equal to the installed version, the update reports it is up to date
        // and installs nothing.
        releaseTag = version;
        update.performClick();
        assertEquals("Updating yt-dlp…", editor.linkStatusText);
        String upToDate = "yt-dlp: ALREADY_UP_TO_DATE — version " + version;
        await("up to date", () -> TestViews.text(editor.getWindow().getDecorView()).contains(upToDate));
        assertFalse(installed.exists());

        // Moves the clock 5 s between runs, so timed work left by the previous update runs before
        // the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A tag far ahead of any real version makes the release newer, so its file is downloaded
        // into the no-backup dir and made executable. The reported version is the one the
        // installed copy prints, which matches the PATH copy.
        releaseTag = "2099.01.01";
        update.performClick();
        await("updated", () -> TestViews.text(editor.getWindow().getDecorView()).contains("yt-dlp: DONE — version " + version));
        assertTrue(installed.canExecute());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A release URL that answers 404 makes the check fail with HTTP 404 in its message, while
        // downloads keep using the installed copy.
        System.setProperty("youtubedl.update.url", base + "/missing.json");
        update.performClick();
        await("failed", () -> TestViews.text(editor.getWindow().getDecorView()).contains("Update failed: "));
        assertTrue(TestViews.text(editor.getWindow().getDecorView()).contains("HTTP 404"));
        assertTrue(ytDlpRunsFrom(installed, editor));
    }

    /** A download after the update is run by the downloaded yt-dlp. */
    private boolean ytDlpRunsFrom(File installed, MainActivity editor) throws Exception {
        // Starts a /slow download, which keeps yt-dlp alive long enough for its command line to be
        // inspected.
        download(editor, base + "/slow.html", R.id.chipQ720);
        await("downloading", () -> ytDlpRunning("slow.html"));
        // True when a live descendant of this JVM has the installed copy's path in its command
        // line.
        return ProcessHandle.current().descendants().anyMatch(h -> h.isAlive()
                && h.info().commandLine().orElse("").contains(installed.getPath()));
    }

    private static boolean ytDlpRunning(String url) {
        // A live descendant whose command line contains the URL is the yt-dlp run for that link.
        // When commandLine is empty, the process counts as not running.
        return ProcessHandle.current().descendants()
                .anyMatch(p -> p.isAlive() && p.info().commandLine().orElse("").contains(url));
    }

    @Test
    public void jobLeftInPrefsRunsAgainAtNextAppStart() throws Exception {
        // A job in the JSON form the app writes to pending_jobs, for a project that exists only in
        // this entry.
        JSONObject job = new JSONObject().put("id", 7).put("p", "replayed").put("n", "Replayed project")
                .put("u", base + "/page.html").put("t", "Loopback test clip").put("q", "P720");
        app.getSharedPreferences("pending_jobs", 0).edit()
                .putString("downloads", new JSONArray().put(job).toString()).commit();
        // The next process start: the platform creates the application again over the same data.
        ((App) app).onCreate();

        // Polls the saved project on disk, since no editor is open.
        await("added to the saved project", () -> {
            MediaTrack project = MediaHelper.loadProject(app, "replayed");
            return project != null && project.clips.size() == 1;
        });
        MediaTrack project = MediaHelper.loadProject(app, "replayed");
        assertEquals("Replayed project", project.name);
        assertTrue(((Clip) project.clips.get(0)).uri.getPath().endsWith("Loopback test clip.mp4"));
        assertEquals(1, mediaStore(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)).size());
        // The replayed job is removed from pending_jobs once it is done.
        assertEquals("[]", app.getSharedPreferences("pending_jobs", 0).getString("downloads", null));
    }

    /** A YouTube link that needs a sign-in: the preview offers the YouTube sign-in screen. */
    @Test
    public void youtubeLinkThatNeedsASignInOpensTheYoutubeSignIn() throws Exception {
        // YouTube's answer to a phone without a session, as yt-dlp prints it (no site is reached).
        File refusing = new File(Files.createTempDirectory("ytdlp").toFile(), "yt-dlp");
        // A shell script used as yt-dlp: with --version it prints a version and succeeds, and
        // otherwise it prints a sign-in refusal to stderr and exits 1. The youtubedl.ytdlp
        // property points the downloader at it.
        Files.write(refusing.toPath(), ("#!/bin/sh\n[ \"$1\" = --version ] && { echo 2023.03.04; exit 0; }\n"
                + "echo \"ERROR: [youtube] abc: Sign in to confirm you're not a bot. Use --cookies\" >&2; exit 1\n").getBytes(StandardCharsets.UTF_8));
        assertTrue(refusing.setExecutable(true));
        System.setProperty("youtubedl.ytdlp", refusing.getPath());
        MainActivity editor = openLinkEditor();
        LinkImportPanel panel = editor.linkImportPanel;
        // A youtube.com watch URL combined with the script's refusal is what makes the panel show
        // the sign-in hint.
        panel.urlInput.setText("https://www.youtube.com/watch?v=abc");
        await("preview", () -> panel.checkingRow.getVisibility() == View.GONE);
        assertEquals("Sign in needed", panel.statusLabel.getText().toString());
        assertEquals("Tap \"Sign in to YouTube\" below, then try again", panel.urlText.getText().toString());

        // Tapping the preview opens a dialog whose positive button starts the sign-in screen for
        // that site.
        panel.previewView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click message waits behind the next frame's traversal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent signIn = shadowOf(editor).getNextStartedActivity();
        assertEquals(SiteLoginActivity.class.getName(), signIn.getComponent().getClassName());
        // The site extra is the lowercase name that detectLoginPlatform returns.
        assertEquals("youtube", signIn.getStringExtra("site"));
    }

    /** Sign-in hints and the cookie file the downloader gets for signed-in sites. */
    @Test
    public void loginErrorsNameTheSiteAndCookiesReachTheDownloader() throws Exception {
        String needLogin = "ERROR: [Instagram] abc: Requested content is not available, rate-limit reached or login required";
        // A site is named only when both the host is recognised and the error reads as a login
        // error. A sign-in message on a TikTok link, a 404 on Instagram, and an unparsable URL
        // each give null.
        assertEquals("instagram", CookieFiles.detectLoginPlatform("https://www.instagram.com/reel/abc/", needLogin));
        assertEquals("youtube", CookieFiles.detectLoginPlatform("https://youtu.be/x", "Sign in to confirm you're not a bot"));
        assertEquals("youtube", CookieFiles.detectLoginPlatform("https://m.youtube.com/watch?v=x", "Use --cookies"));
        assertNull(CookieFiles.detectLoginPlatform("https://www.tiktok.com/@a/video/1", needLogin));
        assertNull(CookieFiles.detectLoginPlatform("https://www.instagram.com/reel/abc/", "HTTP Error 404"));
        assertNull(CookieFiles.detectLoginPlatform("not a url", needLogin));

        // The site has no cookies yet, so no file is written.
        assertNull(CookieFiles.cookieFileFor(app, "https://www.instagram.com/reel/abc/"));
        // The session value itself contains "=", which checks that only the first "=" separates
        // name from value.
        CookieManager.getInstance().setCookie("https://www.instagram.com", "sessionid=a=b");
        CookieManager.getInstance().setCookie("https://www.instagram.com", "csrftoken=t");
        File cookies = CookieFiles.cookieFileFor(app, "https://www.instagram.com/reel/abc/");
        String lines = new String(Files.readAllBytes(cookies.toPath()), StandardCharsets.UTF_8);
        // The file uses the Netscape cookie format: domain with a leading dot, subdomain flag,
        // path and secure flag, then expiry, name and value, separated by tabs.
        assertTrue(lines, lines.startsWith("# Netscape HTTP Cookie File\n.instagram.com\tTRUE\t/\tTRUE\t"));
        assertTrue(lines, lines.contains("\tsessionid\ta=b\n") && lines.contains("\tcsrftoken\tt\n"));
        // A site with no stored cookies gets null, not an empty file.
        assertNull(CookieFiles.cookieFileFor(app, base + "/page.html"));
        // The cookie file is written to the app's cache dir.
        assertEquals(app.getCacheDir(), cookies.getParentFile());
    }
}
