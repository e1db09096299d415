package app.dispatch;

import android.view.Choreographer;

import app.timeline.FrameUpdater;

/** Three values held together. */
public class ObjectTriple {

    public final Object first;

    public final Object second;

    public final Object third;

    public ObjectTriple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The frame scheduler of an AnimationHandler: the frame task, the Choreographer of this
     * thread, and the frame callback (FrameUpdater kind 0) that steps the animations.
     */
    public ObjectTriple(Object frameTask) {
        this.first = frameTask;
        this.second = Choreographer.getInstance();
        this.third = new FrameUpdater(this, 0);
    }
}
