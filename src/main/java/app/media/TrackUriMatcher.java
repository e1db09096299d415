/*
 * A predicate over Track that answers whether a track has the same uri as the stored track. Both
 * kind values run the same comparison, so title, artist and duration are ignored.
 */
package app.media;

import android.net.Uri;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TrackUriMatcher implements Function1<Object, Object> {
    public final int kind;
    public final Track track;

    public TrackUriMatcher(Track track, int kind) {
        this.kind = kind;
        this.track = track;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Track track = (Track) obj;
                // A null argument throws instead of returning false.
                Intrinsics.checkNotNullParameter(track, "it");
                return Boolean.valueOf(Intrinsics.areEqual(track.uri, this.track.uri));
            default:
                Track track2 = (Track) obj;
                Intrinsics.checkNotNullParameter(track2, "it");
                return Boolean.valueOf(Intrinsics.areEqual(track2.uri, this.track.uri));
        }
    }
}
