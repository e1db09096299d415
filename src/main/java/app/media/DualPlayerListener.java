/*
 * Watches one of the two players in a DualPlayerController. When the active player ends, it either
 * switches to the other player, if that one holds the next clip, or stops playback and runs the
 * controller's onPlaybackEnded callback.
 */
package app.media;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

public final class DualPlayerListener implements Player.Listener {
    public final int playerIndex;
    public final DualPlayerController controller;

    public DualPlayerListener(int playerIndex, DualPlayerController controller) {
        this.playerIndex = playerIndex;
        this.controller = controller;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        DualPlayerController controller = this.controller;
        // 4: playback ended on the active player
        if (this.playerIndex == controller.activeIndex && playbackState == Player.STATE_ENDED && !controller.ended) {
            int nextIndex = controller.nextIndex;
            // The switch happens only when the prepared index is exactly one past the current
            // index; -1 or any other value ends playback instead.
            if (nextIndex >= 0 && nextIndex == controller.currentIndex + 1) {
                // 1 − activeIndex flips between 0 and 1.
                controller.activeIndex = 1 - controller.activeIndex;
                controller.currentIndex = nextIndex;
                controller.applyVolume();
                ExoPlayer[] players = controller.players;
                if (controller.started) {
                    players[controller.activeIndex].play();
                }
                controller.updateViewAlpha();
                players[1 - controller.activeIndex].setPlayWhenReady(false);
                controller.prepareNext();
                controller.applyVolume();
                return;
            }
            // Without a prepared next clip, playback stops and onPlaybackEnded, if set, is invoked.
            controller.setPlaying(false);
            EditorActionRunner onEnded = controller.onPlaybackEnded;
            if (onEnded != null) {
                onEnded.invoke();
            }
        }
    }
}
