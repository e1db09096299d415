/*
 * Drives the update download end to end against a loopback HttpServer that serves fixed bytes at
 * one APK path. The download helper repeats the steps a click would take: it sets UpdateChecker's
 * static state, starts the work service, launches UpdateDownloader on the app scope and polls
 * until that job completes. Each test then checks that shared static state and the files on disk.
 * The two tests differ only in the SHA-256 the offer carries. Both compare WorkService.activeCount
 * before and after, so the download must give back every hold it took.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.renvatra.capcutapp.App;
import com.renvatra.capcutapp.WorkService;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The update download as UpdateClickListener (mode 0) starts it, against a file served on
 * loopback. The offer itself comes only inside a verified licence, which no stand-in can issue.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloaderTest {
    /**
     * Body served at the APK path; its length is declared both in the response header and in the
     * offer, and its digest is the expected hash in the passing test.
     */
    private static final byte[] PACKAGE = "update package bytes: version 3".getBytes(StandardCharsets.UTF_8);
    private HttpServer files;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which offer reads back through getAddress, so
        // the URL is only valid between serve and stop.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/creativity-pro-3.apk", exchange -> {
            // A fixed content length equal to PACKAGE.length, so the client receives exactly those
            // bytes.
            exchange.sendResponseHeaders(200, PACKAGE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PACKAGE);
            }
        });
        files.start();
    }

    @After
    public void stop() {
        files.stop(0);
    }

    private UpdateInfo offer(String sha256) {
        return new UpdateInfo(3, "1.2", "http://127.0.0.1:" + files.getAddress().getPort() + "/creativity-pro-3.apk",
                PACKAGE.length, sha256, "");
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // %02x keeps leading zeros, so each of the 32 digest bytes gives exactly two lowercase hex
        // digits (64 characters in all); a byte 0x0a becomes 0a, not a.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** The steps of UpdateClickListener mode 0 once an offer exists; waits until the download ends. */
    private static File download(UpdateInfo info) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = UpdateChecker.apkFileFor(context, info);
        // Sets DOWNLOADING, zero progress and no message before the launch, so no value left by
        // the other test can pass an assertion.
        UpdateChecker.state = UpdateState.DOWNLOADING;
        UpdateChecker.progress = 0.0F;
        UpdateChecker.statusMessage = null;
        UpdateChecker.postRefresh();
        MediaHelper.startWorkService(context);
        // The job is kept in updateSource so the loop below can poll it, just as the click path
        // stores it.
        UpdateChecker.updateSource = BuildersKt.launch(App.appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new UpdateDownloader(context, apk, info, null));
        // Polls every 10 ms for at most 10 s of wall time; idling the main looper on each round
        // lets refreshes the download posts to the main thread run while the job works in the
        // background.
        for (long end = System.currentTimeMillis() + 10_000; !UpdateChecker.updateSource.isCompleted(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("download did not end");
            ShadowLooper.idleMainLooper();
        }
        return apk;
    }

    @Test
    public void theCheckedDownloadIsReadyToInstall() throws Exception {
        int holds = WorkService.activeCount();
        File apk = download(offer(sha256(PACKAGE)));
        // statusMessage doubles as the assertion text, so a wrong state reports why the download
        // stopped.
        assertEquals(UpdateChecker.statusMessage, UpdateState.READY, UpdateChecker.state);
        assertArrayEquals(PACKAGE, Files.readAllBytes(apk.toPath()));
        assertEquals("creativity-pro-3.apk", apk.getName());
        assertEquals(1f, UpdateChecker.progress, 0f);
        // Compared with the count taken before the download rather than with zero, so holds from
        // elsewhere do not matter.
        assertEquals("the WorkService hold is let go", holds, WorkService.activeCount());
    }

    @Test
    public void aDownloadWithAnotherHashFailsAndLeavesNoFile() throws Exception {
        int holds = WorkService.activeCount();
        File apk = download(offer(sha256("another package".getBytes(StandardCharsets.UTF_8))));
        assertEquals(UpdateState.FAILED, UpdateChecker.state);
        assertEquals("The download was damaged. Try again.", UpdateChecker.statusMessage);
        assertFalse(apk.exists());
        // Neither the finished file nor its .part companion may remain once the hash check fails.
        assertFalse(new File(apk.getPath() + ".part").exists());
        assertEquals(holds, WorkService.activeCount());
    }
}
