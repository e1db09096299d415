/*
 * Pairs a MainActivity with an int index; both are fixed at construction.
 */
package app.media;

import com.renvatra.capcutapp.MainActivity;

public final class ClipEntry {
    public final int index;
    public final MainActivity activity;

    public ClipEntry(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }
}
