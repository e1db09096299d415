package app.callbacks;

import app.media.AudioClip;
import app.media.SlipListener;

import com.renvatra.capcutapp.MainActivity;

/**
 * The editor's SlipView listener: the selected audio clip keeps its place and length on the
 * timeline while the part of the song that plays moves.
 */
public final class MainListener implements SlipListener {

    public final Object owner;

    public MainListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onStartChanged(long startMs) {
        MainActivity activity = (MainActivity) this.owner;
        AudioClip clip = activity.selectedLayer();
        if (clip == null) {
            return;
        }
        long length = clip.getSourceDuration();
        clip.sourceStartMs = startMs;
        clip.sourceEndMs = startMs + length;
        activity.timeline.invalidate();
    }
}
