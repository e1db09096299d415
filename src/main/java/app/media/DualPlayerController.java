/*
 * Builds a timeline from clips. setClips rebuilds the list, asks findClipAt for the clip and
 * offset at a timeline position, loads that clip on the active player and calls prepareNext to
 * buffer the following clip on the other one. loadClip turns each Clip into a MediaItem: either an
 * image with a fixed display time or a video trimmed to its start and end. applyVolume and
 * updateViewAlpha read activeIndex, currentIndex and nextIndex, so setClips calls them after those
 * are set. play, pause and setPlaying keep started in step with the players and report each change
 * to listener.
 */
package app.media;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.ui.PlayerView;

import com.renvatra.capcutapp.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * Back-to-back clip playback: two ExoPlayers alternate, so the next clip is already
 * buffered on the inactive player. [currentIndex] is the clip at the timeline position;
 * each player's volume is the clip's volume scaled by [volume].
 */
public final class DualPlayerController {
    public final PlayerView[] playerViews;
    public final ImageView[] imageViews;
    public final View[] containerViews;
    public final MainUiUpdater listener;
    /**
     * Exactly two players, addressed by activeIndex and 1 - activeIndex.
     */
    public final ExoPlayer[] players = new ExoPlayer[2];

    /**
     * Holds a List of Clip; empty until setClips.
     */
    public Object clips = Collections.emptyList();
    public int currentIndex = -1;   // clip at the current timeline position
    public int nextIndex = -1;      // clip buffered on the inactive player (-1 = none)
    /**
     * 0 or 1: the player whose container is shown.
     */
    public int activeIndex = 0;
    /**
     * Whether playback is wanted; setPlaying reports each change to listener.
     */
    public boolean started;
    public boolean ended;
    /**
     * Master volume, multiplied into every clip's own volume.
     */
    public float volume = 1f;
    public EditorActionRunner onPlaybackEnded;
    public Uri currentUri;

    /**
     * Each view array needs at least two entries; activity is used only to build the players.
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
            ExoPlayer player = new ExoPlayer.Builder(activity).build();
            // EXACT seeking lands on the requested position instead of a nearby sync point.
            player.setSeekParameters(SeekParameters.EXACT);
            this.players[index] = player;
        }
        for (int index = 0; index < 2; index += 1) {
            this.playerViews[index].setPlayer(this.players[index]);
            this.players[index].setImageOutput(
                    new ImageViewOutput(this.imageViews[index], 1)
            );
            this.players[index].addListener(new DualPlayerListener(index, this));
        }
        updateViewAlpha();
    }

    public void updateViewAlpha() {
        containerViews[activeIndex].setAlpha(1f);
        // The inactive container is hidden by alpha only; its visibility is left unchanged.
        containerViews[1 - activeIndex].setAlpha(0f);
    }

    public void applyVolume() {
        for (int index = 0; index < 2; index += 1) {
            // The active player plays currentIndex and the other plays nextIndex; an index of -1
            // finds no clip, so volume 1 is used.
            int clipIdx = index == activeIndex ? currentIndex : nextIndex;
            Clip clip = (Clip) CollectionsKt.getOrNull((List) clips, clipIdx);
            float clipVol = clip != null ? clip.volume : 1f;
            // Capped at 1: volume 1.5 with clip volume 0.8 gives 1.2, which is set as 1.0.
            players[index].setVolume(Math.min(volume * clipVol, 1f));
        }
    }

    public boolean isActive() {
        return started && !ended;
    }

    public void setClips(List newClips, long timelineMs) {
        ArrayList list = new ArrayList(newClips.size());
        for (Object clip : newClips) {
            list.add(Clip.copy(1023, 0L, (Clip) clip));
        }
        clips = list;
        ended = false;
        currentUri = null;
        // An empty list stops and empties both players and clears both indices, so findClipAt is
        // never reached with no clips.
        if (list.isEmpty()) {
            for (ExoPlayer p : players) {
                p.stop();
                p.clearMediaItems();
            }
            currentIndex = -1;
            nextIndex = -1;
            setPlaying(false);
            return;
        }
        Pair offsets = findClipAt(timelineMs);
        int clipIdx = ((Number) offsets.getFirst()).intValue();
        long offset = ((Number) offsets.getSecond()).longValue();
        ExoPlayer active = players[activeIndex];
        // The clip is loaded, then prepared; setPlayWhenReady(started) keeps a playing timeline
        // playing and a paused one paused.
        loadClip(activeIndex, offset, (Clip) ((List) clips).get(clipIdx));
        active.prepare();
        active.setPlayWhenReady(started);
        // currentIndex is set before prepareNext, which buffers currentIndex + 1.
        currentIndex = clipIdx;
        prepareNext();
        applyVolume();
        updateViewAlpha();
    }

    /**
     * Adds up durations until timelineMs falls before a clip's end. With durations 3000 and 5000,
     * 4000 gives (1, 1000), a negative time gives (0, 0), and 9000 gives the last clip at its full
     * duration, (1, 5000). An empty list throws NoSuchElementException.
     */
    public Pair<Integer, Long> findClipAt(long timelineMs) {
        long offset = 0;
        int size = ((Collection<?>) clips).size();
        for (int index = 0; index < size; index += 1) {
            Clip clip = (Clip) ((List) clips).get(index);
            long nextOffset = clip.getDuration() + offset;
            if (timelineMs < nextOffset) {
                return new Pair<>(
                        index,
                        RangesKt.coerceAtLeast(timelineMs - offset, 0L)
                );
            }
            offset = nextOffset;
        }
        // Past the end: the last clip, at its full duration.
        int lastIndex = CollectionsKt.getLastIndex((List<?>) clips);
        List clipList = (List) clips;
        if (clipList.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        Clip lastClip = (Clip) clipList.get(CollectionsKt.getLastIndex(clipList));
        return new Pair<>(lastIndex, lastClip.getDuration());
    }

    public void prepareNext() {
        int inactiveIndex = 1 - activeIndex;
        ExoPlayer inactive = players[inactiveIndex];
        int nextClipIndex = currentIndex + 1;
        // With the last clip current, nextClipIndex equals size and the inactive player is
        // emptied.
        if (nextClipIndex >= 0 && nextClipIndex < ((Collection) clips).size()) {
            loadClip(inactiveIndex, 0L, (Clip) ((List) clips).get(nextClipIndex));
            inactive.prepare();
            // Buffered but held paused until it becomes active.
            inactive.setPlayWhenReady(false);
            nextIndex = nextClipIndex;
        } else {
            inactive.stop();
            inactive.clearMediaItems();
            nextIndex = -1;
        }
    }

    /**
     * startMs is the start position inside the new media item; the image view is shown only for
     * image clips.
     */
    public void loadClip(int playerIndex, long startMs, Clip clip) {
        imageViews[playerIndex].setVisibility(clip.isImage ? View.VISIBLE : View.GONE);
        if (!clip.isImage) {
            imageViews[playerIndex].setImageDrawable(null);
        }
        ExoPlayer player = players[playerIndex];
        Uri uri = clip.uri;
        MediaItem mediaItem;
        if (clip.isImage) {
            MediaItem.Builder builder = new MediaItem.Builder();
            builder.setUri(uri);
            // An image stays on screen for the clip's duration.
            builder.setImageDurationMs(clip.getDuration());
            mediaItem = builder.build();
        } else {
            // Video clip: played only between its trim start and trim end.
            MediaItem.ClippingConfiguration.Builder clipping = new MediaItem.ClippingConfiguration.Builder();
            clipping.setStartPositionMs(clip.startMs);
            clipping.setEndPositionMs(clip.endMs);
            MediaItem.ClippingConfiguration clippingProps = clipping.build();
            mediaItem = new MediaItem.Builder().setUri(uri).setClippingConfiguration(clippingProps).build();
        }
        player.setMediaItem(mediaItem, startMs);
    }

    public void play() {
        // Does nothing with no clips or once ended is set; setClips clears ended.
        if (((List) clips).isEmpty()) return;
        if (ended) return;
        setPlaying(true);
        players[activeIndex].play();
    }

    public void pause() {
        setPlaying(false);
        // Both players are held, not just the active one.
        for (ExoPlayer p : players) p.setPlayWhenReady(false);
    }

    public void setPlaying(boolean isPlaying) {
        // listener fires only when the value actually changes.
        if (started != isPlaying) {
            started = isPlaying;
            listener.invoke(isPlaying);
        }
    }
}
