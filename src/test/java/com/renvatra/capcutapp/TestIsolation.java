package com.renvatra.capcutapp;

import java.lang.reflect.Field;

/** State that outlives a Robolectric test and has to be cleared before the next one. */
public final class TestIsolation {
    private TestIsolation() {}

    /**
     * Material's SnackbarManager is a process-wide singleton: a Snackbar still "current" when an
     * earlier test ended (its timeout message dropped with that test's looper) would queue every
     * later Snackbar behind it, so none would show.
     */
    public static void resetSnackbarQueue() throws Exception {
        Field instance = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
