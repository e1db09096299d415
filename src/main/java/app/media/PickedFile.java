package app.media;

import android.net.Uri;

public final class PickedFile {
    public final Uri uri;
    public final String displayName;
    public final long sizeBytes;

    /**
     * The size comes first here, before the uri and the name.
     */
    public PickedFile(long sizeBytes, Uri uri, String displayName) {
        this.uri = uri;
        this.displayName = displayName;
        this.sizeBytes = sizeBytes;
    }
}
