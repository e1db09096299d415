package app.media;

import androidx.media3.exoplayer.ExoPlayer;

import app.dispatch.ObjectTriple;

import com.renvatra.capcutapp.MainActivity;

import java.util.ArrayList;

/**
 * The audio lanes' players in the editor: first is the activity, second one ExoPlayer per lane,
 * third the id of the clip loaded on each lane (-1 for none). The frame loop (FrameUpdater)
 * creates players on demand and keeps them in step with the playhead.
 */
public final class AudioPreview extends ObjectTriple {

    public AudioPreview(MainActivity activity) {
        super(activity, new ArrayList<ExoPlayer>(), new ArrayList<Long>());
    }

    /**
     * After an edit of the layers: every lane forgets its clip and pauses, so the next frame loads
     * each lane again at the playhead.
     */
    public final void resync() {
        ArrayList loadedIds = (ArrayList) this.third;
        for (int i = 0; i < loadedIds.size(); i++) {
            loadedIds.set(i, Long.valueOf(-1L));
        }
        pauseAll();
    }

    public final void pauseAll() {
        for (Object player : (ArrayList) this.second) {
            ((ExoPlayer) player).pause();
        }
    }

    public final void release() {
        for (Object player : (ArrayList) this.second) {
            ((ExoPlayer) player).release();
        }
        ((ArrayList) this.second).clear();
        ((ArrayList) this.third).clear();
    }
}
