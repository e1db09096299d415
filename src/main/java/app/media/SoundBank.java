package app.media;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class SoundBank {
    /**
     * Names are listed in a fixed order.
     */
    public static final List soundNames = CollectionsKt.listOf(new String[]{"Pop", "Click", "Whoosh", "Swipe", "Ding", "Beep", "Rise", "Boom"});

    /**
     * Allocates the given seconds at 44100 samples per second, truncated, so 0.5 gives 22050 floats.
     */
    public static final float[] createBuffer(double seconds) {
        return new float[((int) (seconds * 44100.0d))];
    }
}
