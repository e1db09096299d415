package app.media;

import java.util.ArrayList;

/**
 * A saved project (MediaHelper.loadProject / saveProject). Only name and dirty can change after
 * construction. The JSON keys: startTime = createdAt, duration = updatedAt (ms), exportRes =
 * aspectRatio, volume = originalVolume, visible = originalMuted, effects = clips (Clip),
 * keyframes = layers (AudioClip).
 */
public final class MediaTrack {
    public final String id;
    public String name;

    public final long startTime;
    public final long duration;

    public final String exportRes;

    public final float volume;

    public final boolean visible;

    public final ArrayList effects;
    public final ArrayList keyframes;

    public boolean dirty;

    public MediaTrack(String id, String name, long startTime, long duration, String exportRes, float volume, boolean visible, ArrayList effects, ArrayList keyframes) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.duration = duration;
        this.exportRes = exportRes;
        this.volume = volume;
        this.visible = visible;
        this.effects = effects;
        this.keyframes = keyframes;
        // Every new track starts dirty.
        this.dirty = true;
    }
}
