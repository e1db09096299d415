/*
 * A value type for one audio track: its uri, title, artist and length in milliseconds, with
 * equals, hashCode and toString over all four fields.
 */
package app.media;

import android.net.Uri;
import kotlin.jvm.internal.Intrinsics;

public final class Track {
    public final Uri uri;
    public final String title;
    public final String artist;
    public final long durationMs;

    public Track(Uri uri, String title, String artist, long durationMs) {
        this.uri = uri;
        this.title = title;
        this.artist = artist;
        this.durationMs = durationMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Track)) {
            return false;
        }
        Track track = (Track) obj;
        // areEqual treats two nulls as equal, and the duration must match exactly.
        if (!Intrinsics.areEqual(this.uri, track.uri) || !Intrinsics.areEqual(this.title, track.title) || !Intrinsics.areEqual(this.artist, track.artist) || this.durationMs != track.durationMs) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Adds the duration's hash to ((uri*31 + title)*31 + artist)*31, so equal tracks hash
        // alike.
        return Long.hashCode(this.durationMs) + ((this.uri.hashCode() * 31 + this.title.hashCode()) * 31 + this.artist.hashCode()) * 31;
    }

    public final String toString() {
        return "Track(uri=" + this.uri + ", title=" + this.title + ", artist=" + this.artist + ", durationMs=" + this.durationMs + ")";
    }
}
