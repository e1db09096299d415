// Stand-in: media3-ui PlayerControlView's private TrackInformation (track group, track index, label),
// as the merged copy in app/media/ActionClickListener2 reads it.
package q1;

import androidx.media3.common.Tracks;

public final class o_2 {
    public Tracks.Group a;
    public int b;
    public String c;
}
