// Stand-in: media3-ui PlayerControlView's private TrackInformation (track group, track index, label),
// as the merged copy in app/media/ActionClickListener2 reads it.
package controls;

import androidx.media3.common.Tracks;

public final class TrackInformation {
    public Tracks.Group trackGroup;
    public int trackIndex;
    public String trackName;
}
