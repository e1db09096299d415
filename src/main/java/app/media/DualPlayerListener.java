/*
 * Watches one of the two players in a DualPlayerController. When the active player ends, it either
 * switches to the other player, if that one holds the next clip, or stops playback and runs the
 * controller's currentClip callback.
 */
package app.media;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

public final class DualPlayerListener implements Player.Listener {
    public final int playerIndex;
    public final DualPlayerController controller;

    public DualPlayerListener(int i, DualPlayerController dualPlayerController) {
        this.playerIndex = i;
        this.controller = dualPlayerController;
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        DualPlayerController dualPlayerController = this.controller;
        // 4: playback ended on the active player
        if (this.playerIndex == dualPlayerController.activeIndex && i == 4 && !dualPlayerController.ended) {
            int i2 = dualPlayerController.nextIndex;
            // The switch happens only when the prepared index is exactly one past the current
            // index; -1 or any other value ends playback instead.
            if (i2 >= 0 && i2 == dualPlayerController.currentIndex + 1) {
                // 1 − activeIndex flips between 0 and 1.
                dualPlayerController.activeIndex = 1 - dualPlayerController.activeIndex;
                dualPlayerController.currentIndex = i2;
                dualPlayerController.applyVolume();
                ExoPlayer[] players = dualPlayerController.players;
                if (dualPlayerController.started) {
                    players[dualPlayerController.activeIndex].play();
                }
                dualPlayerController.updateViewAlpha();
                players[1 - dualPlayerController.activeIndex].setPlayWhenReady(false);
                dualPlayerController.prepareNext();
                dualPlayerController.applyVolume();
                return;
            }
            // Without a prepared next clip, playback stops and currentClip, if set, is invoked.
            dualPlayerController.setPlaying(false);
            EditorActionRunner editorActionRunner = dualPlayerController.currentClip;
            if (editorActionRunner != null) {
                editorActionRunner.invoke();
            }
        }
    }
}
