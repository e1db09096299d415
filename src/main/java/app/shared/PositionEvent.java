package app.shared;

import android.widget.ImageView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import java.util.ArrayList;

/**
 * The overlay preview: per overlay lane a PlayerView, its player, the ImageView for photos and
 * the id of the clip loaded (-1 for none). The four are parallel and indexed by lane.
 */
public final class PositionEvent {

    public final ArrayList<PlayerView> playerViews;

    public final ArrayList<ExoPlayer> players;

    public final ArrayList<ImageView> photoViews;

    public final long[] loadedClipIds;

    public PositionEvent(ArrayList<PlayerView> playerViews, ArrayList<ExoPlayer> players, ArrayList<ImageView> photoViews, long[] loadedClipIds) {
        this.playerViews = playerViews;
        this.players = players;
        this.photoViews = photoViews;
        this.loadedClipIds = loadedClipIds;
    }
}
