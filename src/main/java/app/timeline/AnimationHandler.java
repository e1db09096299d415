/*
 * Per-thread registry for frame-stepped spring animations. callbacks lists the running animations,
 * callbackDelays maps an animation to its start time, and needsCleanup flags null slots that are
 * compacted after a frame.
 */
package app.timeline;

import app.dispatch.ObjectTriple;

import app.shared.OwnerCallback;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;

public final class AnimationHandler {
    public static final ThreadLocal perThreadHandler =
            new ThreadLocal<>();
    public final SimpleArrayMap callbackDelays =
            new SimpleArrayMap();
    public final ArrayList callbacks = new ArrayList<>();
    public final OwnerCallback frameTask = new OwnerCallback(this, 19);
    public boolean needsCleanup = false;
    public ObjectTriple frameScheduler;
}
