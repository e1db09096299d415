package app.media;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.renvatra.capcutapp.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Back-to-back clip playback: two ExoPlayers alternate, so the next clip is already
 * buffered on the inactive player. [currentIndex] is the clip at the timeline position;
 * each player's volume is the clip's volume scaled by [volume].
 */
public final class DualPlayerController {
    /**
     * Index i of playerViews, imageViews and containerViews belongs to players[i]; each array
     * needs at least two entries.
     */
    public final PlayerView[] playerViews;
    public final ImageView[] imageViews;
    public final View[] containerViews;
    public final MainUiUpdater listener;
    public final ExoPlayer[] players = new ExoPlayer[2];

    public Object clips = p2.k_2.f;
    public int currentIndex = -1;   // clip at the current timeline position
    public int nextIndex = -1;      // clip buffered on the inactive player (-1 = none)
    /**
     * Always 0 or 1; the other player is always 1 - activeIndex.
     */
    public int activeIndex = 0;
    public boolean started;
    public boolean ended;
    public float volume = 1f;
    public EditorActionRunner currentClip;
    public Uri currentUri;

    /**
     * Builds both players first, then binds each to the view, image view and listener at the same
     * index.
     */
    public DualPlayerController(
            MainActivity activity,
            PlayerView[] playerViews,
            ImageView[] imageViews,
            View[] containerViews,
            MainUiUpdater listener
    ) {
        this.playerViews = playerViews;
        this.imageViews = imageViews;
        this.containerViews = containerViews;
        this.listener = listener;
        for (int index = 0; index < 2; index += 1) {
            r0.C_2 player = new r0.p_2(activity).a();
            player.X(r0.f0_2.c);
            this.players[index] = player;
        }
        for (int index = 0; index < 2; index += 1) {
            this.playerViews[index].setPlayer(this.players[index]);
            ((r0.C_2) this.players[index]).setImageOutput(
                    new ImageViewOutput(this.imageViews[index], 1)
            );
            ((r0.C_2) this.players[index]).l.a(new ClipPlayerListener(index, this));
        }
        // At start player 0 is shown and player 1 is transparent.
        updateViewAlpha();
    }

    public void updateViewAlpha() {
        containerViews[activeIndex].setAlpha(1f);
        containerViews[1 - activeIndex].setAlpha(0f);
    }

    public void applyVolume() {
        for (int index = 0; index < 2; index += 1) {
            // The active player takes the current clip's volume and the inactive one the buffered
            // clip's; with no clip there, 1 is used.
            int clipIdx = index == activeIndex ? currentIndex : nextIndex;
            Clip clip = (Clip) p2.c_2.c0(clipIdx, (List) clips);
            float clipVol = clip != null ? clip.volume : 1f;
            ((r0.C_2) players[index]).a0(Math.min(volume * clipVol, 1f));
        }
    }

    public boolean isActive() {
        return started && !ended;
    }

    /**
     * An empty list clears both indices and stops playback. Otherwise the active player reloads at
     * the clip holding timelineMs, and the next clip is buffered.
     */
    public void setClips(List newClips, long timelineMs) {
        ArrayList list = new ArrayList(p2.e.Y(newClips));
        for (Object clip : newClips) {
            list.add(Clip.copy(1023, 0L, (Clip) clip));
        }
        clips = list;
        ended = false;
        currentUri = null;
        if (list.isEmpty()) {
            for (ExoPlayer p : players) {
                ((r0.C_2) p).b0();
                ((r0.C_2) p).a();
            }
            currentIndex = -1;
            nextIndex = -1;
            setPlaying(false);
            return;
        }
        o2.b_2 offsets = findClipAt(timelineMs);
        int clipIdx = ((Number) offsets.f).intValue();
        long offset = ((Number) offsets.l).longValue();
        r0.C_2 active = (r0.C_2) players[activeIndex];
        loadClip(activeIndex, offset, (Clip) ((List) clips).get(clipIdx));
        active.N();
        active.V(started);
        // Must be set before prepareNext, which buffers clip currentIndex + 1.
        currentIndex = clipIdx;
        prepareNext();
        applyVolume();
        updateViewAlpha();
    }

    /**
     * Returns the clip index and the offset inside it. With durations 3000 and 2000, 4000 gives
     * clip 1 at 1000, and 6000 gives clip 1 at 2000.
     */
    public o2.b_2 findClipAt(long timelineMs) {
        long offset = 0;
        int size = ((Collection<?>) clips).size();
        for (int index = 0; index < size; index += 1) {
            Clip clip = (Clip) ((List) clips).get(index);
            long nextOffset = clip.getDuration() + offset;
            // A time equal to a clip's end belongs to the next clip.
            if (timelineMs < nextOffset) {
                return new o2.b_2(
                        index,
                        U2.e.M(timelineMs - offset, 0L)
                );
            }
            offset = nextOffset;
        }
        // Past the end: the last clip, at its full duration.
        int lastIndex = p2.d_2.W((List<?>) clips);
        List clipList = (List) clips;
        if (clipList.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        Clip lastClip = (Clip) clipList.get(p2.d_2.W(clipList));
        return new o2.b_2(lastIndex, lastClip.getDuration());
    }

    /**
     * With currentIndex -1 this buffers clip 0; only after the last clip is nextIndex -1.
     */
    public void prepareNext() {
        int inactiveIndex = 1 - activeIndex;
        r0.C_2 inactive = (r0.C_2) players[inactiveIndex];
        int since = currentIndex + 1;
        if (since >= 0 && since < ((Collection) clips).size()) {
            loadClip(inactiveIndex, 0L, (Clip) ((List) clips).get(since));
            inactive.N();
            inactive.V(false);
            nextIndex = since;
        } else {
            inactive.b0();
            inactive.a();
            nextIndex = -1;
        }
    }

    public void loadClip(int playerIndex, long startMs, Clip clip) {
        // Visible for image clips, gone for video clips.
        imageViews[playerIndex].setVisibility(clip.isImage ? 0 : 8);
        if (!clip.isImage) {
            // Drops the previous clip's image from this player's view.
            imageViews[playerIndex].setImageDrawable(null);
        }
        r0.C_2 player = (r0.C_2) players[playerIndex];
        Uri uri = clip.uri;
        j0.D_2 mediaItem;
        if (clip.isImage) {
            j0.u_2 builder = new j0.u_2();
            builder.b = uri;
            builder.c(clip.getDuration());
            mediaItem = builder.a();
        } else {
            // Video clip: played only between its trim start and trim end.
            List streamKeys = Collections.emptyList();
            h2.k0_2 subtitles = h2.k0_2.o;
            j0.y_2 liveBuilder = new j0.y_2();
            j0.B_2 requestMetadata = j0.B_2.a;
            j0.v_2 clipping = new j0.v_2();
            clipping.d(clip.trimStartMs);
            clipping.c(m0.x_2.H(clip.trimEndMs));
            j0.v_2 clippingProps = new j0.w_2(clipping).a();
            j0.A_2 localConfig = uri != null
                    ? new j0.A_2(uri, null, null, streamKeys, subtitles, -9223372036854775807L)
                    : null;
            mediaItem = new j0.D_2("", new j0.x_2(clippingProps), localConfig, new j0.z_2(liveBuilder),
                    j0.G_2.B, requestMetadata);
        }
        // startMs is the position inside the clip, not on the timeline.
        player.p(mediaItem, startMs);
    }

    public void play() {
        if (((List) clips).isEmpty()) return;
        // ended is cleared only by setClips.
        if (ended) return;
        setPlaying(true);
        ((L0.e) players[activeIndex]).i();
    }

    public void pause() {
        setPlaying(false);
        for (ExoPlayer p : players) ((r0.C_2) p).V(false);
    }

    /**
     * The listener hears only real changes, so repeated calls notify once.
     */
    public void setPlaying(boolean isPlaying) {
        if (started != isPlaying) {
            started = isPlaying;
            listener.c(isPlaying);
        }
    }
}
