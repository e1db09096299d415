/*
 * Holds one timeline state: the video clips, the audio entries, the original-audio volume and the
 * mute flag, compared and hashed as a value.
 */
package app.media;

import java.util.ArrayList;

public final class TimelineSnapshot {
    public final ArrayList clips;
    public final ArrayList audio;
    public final float origVol;
    public final boolean muted;

    public TimelineSnapshot(ArrayList clips, ArrayList audio, float origVol, boolean muted) {
        this.clips = clips;
        this.audio = audio;
        this.origVol = origVol;
        this.muted = muted;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimelineSnapshot)) {
            return false;
        }
        TimelineSnapshot snapshot = (TimelineSnapshot) obj;
        // The lists are equal when their elements are equal in order. Float.compare treats NaN as
        // equal to NaN, but 0.0f as unequal to -0.0f.
        if (!this.clips.equals(snapshot.clips) || !this.audio.equals(snapshot.audio) || Float.compare(this.origVol, snapshot.origVol) != 0 || this.muted != snapshot.muted) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines the fields as ((clips*31 + audio)*31 + origVol)*31 + muted, so equal snapshots
        // hash alike.
        return Boolean.hashCode(this.muted) + ((Float.hashCode(this.origVol) + ((this.audio.hashCode() + (this.clips.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "Snapshot(clips=" + this.clips + ", audio=" + this.audio + ", origVol=" + this.origVol + ", muted=" + this.muted + ")";
    }
}
