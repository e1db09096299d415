/*
 * Drives SiteLoginActivity and the editor's link panel under Robolectric to check two things: the
 * login screen closes only once a session cookie exists and the page has left the login URLs, and
 * CookieFiles turns the WebView's cookies into a Netscape cookie file. The second test follows the
 * sign-in state through the editor's account button. That button signs out through a confirmation
 * dialog and starts SiteLoginActivity when signed out. It then picks up a new login when the
 * editor comes back to the front.
 */
package com.renvatra.capcutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;
import app.media.CookieFiles;
import app.media.MediaHelper;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Site sign-in in the WebView, sign-out from the link panel, and the cookie file for the downloader. */
@RunWith(RobolectricTestRunner.class)
public class SiteLoginActivityTest {
    /**
     * Runs before each test, so every test begins with no site signed in.
     */
    @Before
    public void noCookies() {
        // The null callback means the test does not wait for a completion notice.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * setup() takes the activity through create, start and resume, so webView has already loaded
     * its first URL when the test reads it.
     */
    private static SiteLoginActivity open(String site) {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(SiteLoginActivity.class,
                new Intent(app, SiteLoginActivity.class).putExtra("site", site)).setup().get();
    }

    @Test
    public void signInFinishesOnceTheSessionCookieIsSet() {
        SiteLoginActivity login = open("instagram");
        ShadowWebView web = shadowOf(login.webView);
        assertEquals("https://www.instagram.com/accounts/login/", web.getLastLoadedUrl());
        WebViewClient client = web.getWebViewClient();
        // The client is called directly to stand in for page loads. With no cookie set yet, the
        // screen must stay open.
        client.onPageFinished(login.webView, "https://www.instagram.com/");
        assertFalse("no session cookie yet", login.isFinishing());
        // The session value stays percent-encoded. The leading-dot Domain makes it apply to every
        // instagram.com host.
        CookieManager.getInstance().setCookie("https://www.instagram.com", "sessionid=4711%3Aabc; Domain=.instagram.com; Path=/");
        // This URL lies under /accounts/login/, so a session cookie alone is not enough to finish.
        client.onPageFinished(login.webView, "https://www.instagram.com/accounts/login/two_factor");
        assertFalse("still on a login page", login.isFinishing());
        // Cookie present and a non-login page: this is the only case in this test that finishes
        // the activity.
        client.onPageFinished(login.webView, "https://www.instagram.com/");
        assertTrue(login.isFinishing());
        assertEquals("Signed in ✓ — downloads will use your login", ShadowToast.getTextOfLatestToast());

        // YouTube sign-in goes through Google's account login rather than the YouTube site itself.
        SiteLoginActivity youtube = open("youtube");
        assertTrue(shadowOf(youtube.webView).getLastLoadedUrl().startsWith("https://accounts.google.com/ServiceLogin?service=youtube"));
        ((LinearLayout) ((LinearLayout) youtube.webView.getParent()).getChildAt(0)).getChildAt(1).performClick(); // Done
        // The tap above clicks the second child of the row above the WebView, the Done button. It
        // closes the screen with no session, and the toast reports that.
        assertTrue(youtube.isFinishing());
        assertEquals("Not signed in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCookieFileCarriesTheLoginAndSignOutClearsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CookieManager.getInstance().setCookie("https://www.instagram.com", "sessionid=4711%3Aabc; Domain=.instagram.com; Path=/");
        CookieManager.getInstance().setCookie("https://www.instagram.com", "csrftoken=x=y");
        // The file is chosen by the link's host: a reel URL maps to the instagram.com cookies.
        File cookies = CookieFiles.cookieFileFor(app, "https://www.instagram.com/reel/C0ffee/");
        String[] lines = new String(Files.readAllBytes(cookies.toPath()), "UTF-8").split("\n");
        assertEquals("# Netscape HTTP Cookie File", lines[0]);
        // The columns are domain, include-subdomains, path, secure, a numeric expiry, name and the
        // still-encoded value.
        assertTrue(lines[1], lines[1].matches("\\.instagram\\.com\tTRUE\t/\tTRUE\t\\d+\tsessionid\t4711%3Aabc"));
        assertTrue(lines[2], lines[2].endsWith("\tcsrftoken\tx=y"));
        // A host with no login support gets no cookie file at all.
        assertEquals(null, CookieFiles.cookieFileFor(app, "https://vimeo.com/1"));

        ShadowChoreographer.setPaused(true); // the editor's frame loop re-posts itself every frame
        // The open_link extra makes the editor show its link panel, linkSheet, on start.
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("open_link", true)).setup();
        MainActivity main = editor.get();
        ShadowLooper.idleMainLooper();
        Button account = main.linkSheet.findViewById(R.id.btn_instagram_login);
        // The label reflects the session cookie set at the top of this test.
        assertEquals("Instagram: signed in ✓  (tap to sign out)", account.getText().toString());
        account.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Sign out
        // The dialog's click message waits behind the next frame's traversal.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(MediaHelper.hasSessionCookie("instagram"));
        assertEquals("Sign in to Instagram", account.getText().toString());
        // When signed out, the same button starts the login screen instead of showing a dialog.
        account.performClick();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals(SiteLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("instagram", signIn.getStringExtra("site"));

        // Signed in on the login screen, back in the editor: the panel's button follows.
        editor.pause().stop();
        // The login screen is built from the exact intent the editor fired, so it receives the
        // "instagram" site extra.
        SiteLoginActivity login = Robolectric.buildActivity(SiteLoginActivity.class, signIn).setup().get();
        CookieManager.getInstance().setCookie("https://www.instagram.com", "sessionid=1%3Ab; Domain=.instagram.com; Path=/");
        shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, "https://www.instagram.com/");
        assertTrue(login.isFinishing());
        // The label only changes if the editor reads the cookie again when it returns to the
        // foreground.
        editor.restart().resume();
        assertEquals("Instagram: signed in ✓  (tap to sign out)", account.getText().toString());
    }
}
