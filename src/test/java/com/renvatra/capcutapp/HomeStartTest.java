/*
 * Robolectric test of HomeActivity's first start with no saved projects. It points the licence
 * check at a LicenceServer through a system property, builds the screen, and checks the trial
 * chip, the empty list and the button texts.
 */
package com.renvatra.capcutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {
    private LicenceServer licence;

    @Before
    public void pointAtStandIn() throws Exception {
        licence = new LicenceServer(0);
        // Must be set before the activity is built so that its licence check reaches this server.
        System.setProperty("creativity.licence.url", licence.checkUrl());
    }

    @After
    public void stop() {
        licence.stop();
    }

    @Test
    public void firstRunShowsHomeInsideTheTrial() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Runs the tasks posted during start-up before the chip and the dialog are read.
        ShadowLooper.idleMainLooper();

        String chip = ((TextView) home.findViewById(R.id.licence_chip)).getText().toString();
        assertTrue(chip, chip.startsWith("Free trial"));
        // getLatestDialog stays null only if no dialog at all has been shown during this test.
        assertNull("no blocking licence dialog inside the trial", ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_text).getVisibility());
        // With no projects the footer shows no count in brackets.
        assertEquals("Projects", ((TextView) home.findViewById(R.id.footer_text)).getText().toString());
        assertEquals("New project", ((TextView) home.findViewById(R.id.btn_export_quality)).getText().toString());
        // leaves no listener of this screen in the static lists
        controller.pause().stop().destroy();
    }
}
