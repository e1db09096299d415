package app.media;

import android.net.Uri;

/**
 * One device video or photo offered by the media picker sheet and the editor's video list (the
 * callers also named it MediaItem and VideoItem).
 */
public final class PickedFile {
    public final Uri uri;
    public final String displayName;
    /** Length in ms (MediaStore "duration"); 0 for photos. */
    public final long duration;
    /** Videos show their length on the picker cell; photos don't. */
    public final boolean showTime;

    /**
     * The duration comes first here, before the uri and the name.
     */
    public PickedFile(long duration, Uri uri, String displayName) {
        this(duration, uri, displayName, true);
    }

    public PickedFile(long duration, Uri uri, String displayName, boolean showTime) {
        this.uri = uri;
        this.displayName = displayName;
        this.duration = duration;
        this.showTime = showTime;
    }
}
