package app.media;

import androidx.media3.common.Player;

import com.renvatra.capcutapp.MainActivity;

/** Ends the slip preview (player released, button back to "Preview") when its range has played. */
public final class SlipPreviewListener implements Player.Listener {
    public final MainActivity activity;

    public SlipPreviewListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            this.activity.stopSlipPreview();
        }
    }
}
