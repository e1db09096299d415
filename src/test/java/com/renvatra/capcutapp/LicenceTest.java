/*
 * Robolectric tests of the licence gate in HomeActivity, MainActivity and LicenceManager, run
 * against a LicenceServer that refuses every check. The app creates a phone key and sends a first
 * check at start, so most tests begin with startCheckRefused. That method waits until the key has
 * reached the server and the refusal is recorded. A test ends the trial by moving first_run in the
 * licence preferences back four days. Screens are tracked and torn down after each test, and the
 * static listener list is cleared before each, so earlier screens can't react to later checks.
 */
package com.renvatra.capcutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;
import app.media.LicenceInfo;
import app.media.LicenceManager;
import app.media.MediaHelper;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.LicenceServer;

/** The licence gate as a user meets it, against the refusing licence stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    /**
     * One day in milliseconds; 4 * DAY moves first_run back far enough for these tests to treat
     * the trial as over.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static LicenceServer licence;
    /**
     * Controllers of the screens a test opens, so closeScreens can take each one through pause,
     * stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    // App.onCreate starts the re-check loop before any @Before, so the setting is made here.
    @BeforeClass
    public static void startStandIn() throws Exception {
        licence = new LicenceServer(0);
        System.setProperty("creativity.licence.url", licence.checkUrl());
    }

    @AfterClass
    public static void stopStandIn() {
        licence.stop();
    }

    // Screens of earlier tests that were never paused stay registered in the static list and
    // would answer this test's licence checks (one of them would close the shared dialog).
    @Before
    public void dropListenersOfEarlierTests() {
        LicenceManager.listeners.clear();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        // The licence dialog is held in a static field of MediaHelper, so it is dismissed here or
        // it would outlast the test.
        if (MediaHelper.licenceDialog != null) MediaHelper.licenceDialog.dismiss();
    }

    /**
     * Polls done every 10 ms for up to 10 seconds, idling the main looper on each pass. The extra
     * idle after success runs whatever the final step posted, such as a toast or a re-enabled
     * button.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    private static SharedPreferences prefs() {
        // This one "licence" preferences file holds the phone key, the stored licence, last_check
        // and first_run.
        return RuntimeEnvironment.getApplication().getSharedPreferences("licence", 0);
    }

    private static long requestsWith(String key) {
        // Counts recorded requests that contain the key in double quotes, that is, as a JSON
        // string value; each check adds one request.
        return licence.requests.stream().filter(r -> r.contains("\"" + key + "\"")).count();
    }

    /** Waits until App's start-up re-check has reached the stand-in and been refused; returns the phone key. */
    private static String startCheckRefused() throws InterruptedException {
        // All three must hold: a key exists, a request carrying it has been received, and the last
        // error names that key as not activated.
        await(() -> prefs().getString("key", null) != null && requestsWith(prefs().getString("key", null)) > 0
                && ("Phone key " + prefs().getString("key", null) + " is not activated").equals(LicenceManager.INSTANCE.getLastCheckError()));
        return prefs().getString("key", null);
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // The controller is recorded so the @After method tears it down; the idle after setup runs
        // work posted during start-up.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    @Test
    public void appStartRechecksTheLicenceInTheBackground() throws Exception {
        String key = startCheckRefused();
        // The key is CP- followed by three groups of four characters drawn from A–H, J–N, P–Z and
        // 2–9, which leaves out I, O, 0 and 1.
        assertTrue(key, key.matches("CP-[A-HJ-NP-Z2-9]{4}-[A-HJ-NP-Z2-9]{4}-[A-HJ-NP-Z2-9]{4}"));
        String sent = licence.requests.stream().filter(r -> r.contains(key)).findFirst().get();
        // Each request names the app as creativity-pro.
        assertTrue(sent, sent.contains("\"app\":\"creativity-pro\""));
        // A refusal stores nothing, so the next pass checks again.
        assertNull(prefs().getString("licence", null));
        assertEquals(0L, prefs().getLong("last_check", 0L));
    }

    @Test
    public void afterTheTrialABlockingDialogOffersKeyContactAndCheck() throws Exception {
        String key = startCheckRefused();
        // commit() writes synchronously, so the screen started next already sees the trial as
        // over.
        prefs().edit().putLong("first_run", System.currentTimeMillis() - 4 * DAY).commit();
        HomeActivity home = start(HomeActivity.class, null);
        assertEquals("Not activated", ((TextView) home.findViewById(R.id.licence_chip)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // isCancelable is false, so the back key does not close the dialog.
        assertFalse(shadowOf(dialog).isCancelable());

        // The neutral button copies the phone key to the clipboard.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ClipboardManager clipboard = home.getSystemService(ClipboardManager.class);
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The positive button opens the contact URL with a text parameter that ends with the key.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent contact = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertTrue(contact.getDataString(), contact.getDataString().startsWith(LicenceManager.DEFAULT_CONTACT_URL));
        assertTrue(contact.getData().getQueryParameter("text").endsWith("My phone key: " + key));

        await(() -> requestsWith(key) == 2); // the start-up check and the one onResume asks for
        Button check = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        check.performClick();
        // The button is disabled while its check runs and re-enabled when the answer arrives, so
        // waiting for it to be enabled also waits for the third request.
        assertFalse(check.isEnabled());
        await(check::isEnabled);
        assertEquals(3, requestsWith(key));
        assertEquals("Check failed: Phone key " + key + " is not activated", ShadowToast.getTextOfLatestToast());
        // A refusal shows a toast and leaves the blocking dialog open.
        assertTrue("still blocking", dialog.isShowing());
    }

    @Test
    public void chipTapShowsTheDetailsAndCheckNowAsksTheServer() throws Exception {
        String key = startCheckRefused();
        HomeActivity home = start(HomeActivity.class, null);
        home.findViewById(R.id.licence_chip).performClick();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        // The details show the status, the feature list and the key on lines of their own, plus
        // the last error.
        String shown = TestViews.text(details.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Free trial\n"));
        assertTrue(shown, shown.contains("✓ Link downloader\n✓ AI vocal remover"));
        assertTrue(shown, shown.contains(key + "\n"));
        assertTrue(shown, shown.contains("Last check failed: Phone key " + key + " is not activated"));

        await(() -> requestsWith(key) == 2);
        details.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Check now
        // Waits for both the third request and a toast, since the toast only appears after the
        // answer.
        await(() -> requestsWith(key) == 3 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Check failed: Phone key " + key + " is not activated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEditorAndTheLinkDownloaderFollowTheLicence() throws Exception {
        startCheckRefused();
        Context app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true); // the editor's frame loop re-posts itself every frame
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("open_link", true)).setup();
        screens.add(editor);
        MainActivity main = editor.get();
        ShadowLooper.idleMainLooper();
        View download = main.linkSheet.findViewById(R.id.btn_link_action);

        // Inside the trial the gate lets the download through to the add-on offer.
        download.performClick();
        assertEquals("Download Link downloader?", TestViews.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0]);

        // Once the trial is over, the gate locks the feature and the editor sends the user home.
        prefs().edit().putLong("first_run", System.currentTimeMillis() - 4 * DAY).commit();
        // The same button, pressed again after first_run has been moved back, now shows a locked
        // dialog instead of the add-on offer.
        download.performClick();
        assertTrue(TestViews.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Link downloader is locked\n"));
        // Pausing and resuming runs onResume, which rechecks the gate, starts HomeActivity and
        // finishes the editor.
        editor.pause().resume();
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyALicenceSignedForThisPhoneCounts() {
        Context app = RuntimeEnvironment.getApplication();
        String key = LicenceManager.getOrCreateDeviceKey(app);
        prefs().edit().putLong("first_run", System.currentTimeMillis() - 4 * DAY).commit();
        // A well-formed active lifetime licence for this key, with downloader enabled and a
        // check-by time one day ahead; only the signature part is made up.
        String body = "{\"app\":\"creativity-pro\",\"key\":\"" + key + "\",\"status\":\"active\",\"app_ok\":true,"
                + "\"until\":\"lifetime\",\"modules\":{\"downloader\":true},\"check_by\":" + (System.currentTimeMillis() / 1000 + 86400) + "}";
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        // The token is the base64url body, a dot, then a 64-byte signature part, with no padding
        // or wrapping. readStoredLicence is expected to reject it, so the phone counts as
        // unlicensed and, with the trial over, shows "Not activated".
        String forged = Base64.encodeToString(body.getBytes(), flags) + "." + Base64.encodeToString(new byte[64], flags);
        prefs().edit().putString("licence", forged).commit();
        assertNull(LicenceManager.readStoredLicence(app));
        assertFalse(LicenceManager.isLicensed(app));
        assertFalse(LicenceManager.hasFeature(app, "downloader"));
        assertEquals("Not activated", LicenceManager.getLicenceStatusText(app));

        LocalDate today = LocalDate.of(2025, 3, 10);
        // A date equal to today is still valid and the day before is not; a day/month/year form is
        // refused even though it names a later year.
        assertTrue(LicenceManager.isNotExpired("2025-03-10", today));
        assertFalse(LicenceManager.isNotExpired("2025-03-09", today));
        assertFalse(LicenceManager.isNotExpired("10/03/2030", today));
        assertFalse(LicenceManager.isNotExpired("", today));
        long now = System.currentTimeMillis();
        // A check is overdue when check-by has passed, or when the issue time lies ahead of now,
        // which the test treats as a clock wound back.
        assertFalse(LicenceManager.isCheckOverdue(info(now, now + DAY)));
        assertTrue(LicenceManager.isCheckOverdue(info(now - 2 * DAY, now - 1)));
        assertTrue("clock wound back", LicenceManager.isCheckOverdue(info(now + 2 * DAY, now + 3 * DAY)));
    }

    /**
     * Only issuedMs and checkByMs vary; the other fields are fixed so isCheckOverdue is judged on
     * those two times alone.
     */
    private static LicenceInfo info(long issuedMs, long checkByMs) {
        return new LicenceInfo("active", true, true, "lifetime", Collections.emptyMap(), Collections.emptyMap(),
                Collections.emptySet(), issuedMs, checkByMs, "", null);
    }
}
