/*
 * Checks that MediaHelper.startWorkService and WorkService.release keep a shared count of running
 * work. Only one service start is sent while the count is above zero, and the service is stopped
 * when the count falls back to zero.
 */
package com.renvatra.capcutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import app.media.MediaHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** The foreground WorkService runs while background work is counted and stops at zero. */
@RunWith(RobolectricTestRunner.class)
public class WorkServiceTest {

    @Test
    public void theServiceRunsWhileWorkIsCounted() {
        Application app = RuntimeEnvironment.getApplication();
        // Holds left by jobs of earlier tests in this process are let go first.
        while (WorkService.activeCount() > 0) WorkService.release(app);
        ShadowApplication shadow = shadowOf(app);
        // Drains old stop records so the assertNull checks below see only this test's stops.
        while (shadow.getNextStoppedService() != null) { }

        MediaHelper.startWorkService(app);
        MediaHelper.startWorkService(app);
        Intent start = shadow.getNextStartedService();
        assertEquals(WorkService.class.getName(), start.getComponent().getClassName());
        assertNull("one start for two pieces of work", shadow.getNextStartedService());
        // The service is built from the recorded intent with start id 1, as the system would
        // deliver it.
        ServiceController<WorkService> service = Robolectric.buildService(WorkService.class, start).create().startCommand(0, 1);
        assertEquals("Working in the background…",
                shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        WorkService.release(app);
        // The count is now 1, so no stop has been requested yet.
        assertNull("one piece of work is still running", shadow.getNextStoppedService());
        WorkService.release(app);
        // The last release brings the count to zero and requests the stop.
        assertEquals(WorkService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals(0, WorkService.activeCount());

        // A start that arrives after all work ended stops the service at once.
        service.startCommand(0, 2);
        // Start id 2 arrives with a count of zero, so the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
