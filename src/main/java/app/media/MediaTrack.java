package app.media;

import java.util.ArrayList;

/**
 * A saved project (MediaHelper.loadProject / saveProject). Only name and dirty can change after
 * construction. Each field has the name of its JSON key; updatedAt is in ms, clips holds Clip and
 * layers holds AudioClip.
 */
public final class MediaTrack {
    public final String id;
    public String name;

    public final long createdAt;
    public final long updatedAt;

    public final String aspectRatio;

    public final float originalVolume;

    public final boolean originalMuted;

    public final ArrayList clips;
    public final ArrayList layers;

    public boolean dirty;

    public MediaTrack(String id, String name, long createdAt, long updatedAt, String aspectRatio, float originalVolume, boolean originalMuted, ArrayList clips, ArrayList layers) {
        this.id = id;
        this.name = name;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.aspectRatio = aspectRatio;
        this.originalVolume = originalVolume;
        this.originalMuted = originalMuted;
        this.clips = clips;
        this.layers = layers;
        // Every new track starts dirty.
        this.dirty = true;
    }
}
