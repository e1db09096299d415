package app.media;

import java.util.ArrayList;

/**
 * A change to a saved project that is not open (MediaHelper.editProject). Kind 3 adds a video Clip
 * at the end of the main row; kind 4 adds an AudioClip at the start, on the lowest lane where it
 * overlaps no other layer.
 */
public final class ProjectMutation {
    public final Object item;
    public final int kind;

    public ProjectMutation(Object item, int kind) {
        this.item = item;
        this.kind = kind;
    }

    public final void apply(MediaTrack project) {
        if (this.kind == 3) {
            project.clips.add((Clip) this.item);
            project.dirty = true;
            return;
        }
        AudioClip clip = (AudioClip) this.item;
        ArrayList layers = project.layers;
        long start = clip.timelineStartMs;
        long end = start + clip.getSourceDuration();
        int lane = 0;
        boolean taken = true;
        while (taken) {
            taken = false;
            for (Object o : layers) {
                AudioClip other = (AudioClip) o;
                if (other.lane == lane && other.timelineStartMs < end && other.getTimelineEndMs() > start) {
                    taken = true;
                    lane++;
                    break;
                }
            }
        }
        clip.lane = lane;
        layers.add(clip);
        project.dirty = true;
    }
}
