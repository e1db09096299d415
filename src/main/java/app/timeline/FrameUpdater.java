/*
 * Choreographer frame callback with two roles chosen by kind. Kind 0 advances each spring
 * animation of an AnimationHandler by the time since its last frame, finishes those that settle,
 * compacts the list and posts again while animations remain. Any other kind runs a MainActivity
 * frame loop. It moves the playhead from a wall clock or from the dual player's position, updates
 * the gap hint and time label, and on every second frame syncs per-lane audio players and overlay
 * video or photo players to the playhead. That loop posts itself again only while
 * isFrameLoopActive is set.
 */
package app.timeline;

import app.dispatch.ObjectTriple;

import app.media.AudioClip;
import app.media.Clip;
import app.media.DualPlayerController;
import app.media.PreviewPositioner;

import app.shared.OwnerCallback;
import app.shared.PositionEvent;

import android.net.Uri;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.TimelineView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import androidx.collection.SimpleArrayMap;
import kotlin.jvm.internal.Intrinsics;

import spring.MassState;
import spring.SpringAnimationState;
import spring.SpringForceState;

public final class FrameUpdater implements android.view.Choreographer.FrameCallback {

    /**
     * 0 selects the spring animation step; every other value selects the MainActivity frame loop.
     */
    public final int kind;

    /**
     * For kind 0, an ObjectTriple whose first element is an OwnerCallback whose owner is an
     * AnimationHandler; for other kinds, a MainActivity. doFrame casts it without checks, so a
     * mismatched owner throws ClassCastException.
     */
    public final Object owner;

    public FrameUpdater(final Object owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * frameTimeNanos is not read. Kind 0 takes time from SystemClock.uptimeMillis, and clock
     * playback uses System.nanoTime.
     */
    @Override
    public final void doFrame(long frameTimeNanos) {
        switch (this.kind) {
            case 0:
                // Unwrap the owner chain to reach the AnimationHandler whose callbacks list is
                // stepped.
                OwnerCallback frameTask = (OwnerCallback) ((ObjectTriple) this.owner).first;
                frameTask.getClass();
                long frameTimeMillis = SystemClock.uptimeMillis();
                AnimationHandler animationHandler = (AnimationHandler) frameTask.owner;
                animationHandler.getClass();
                // The step time and the delay cutoff both come from uptimeMillis, the same clock
                // that is stored in lastFrameTime, so deltas and start times compare directly.
                long nowMillis = SystemClock.uptimeMillis();
                int i = 0;
                ArrayList callbacks;
                // The size is read again on every pass. Finished animations are set to null rather
                // than removed, so indices stay stable while this loop runs.
                while (true) {
                    callbacks = animationHandler.callbacks;
                    if (i >= callbacks.size()) {
                        break;
                    }
                    SpringAnimationState animation = (SpringAnimationState) callbacks.get(i);
                    // Null slots belong to animations that finished earlier and are skipped until
                    // compaction.
                    if (animation != null) {
                        SimpleArrayMap delays = animationHandler.callbackDelays;
                        Long delay = (Long) delays.getOrDefault(animation, null);
                        // A delayed animation is skipped until its start time has passed
                        if (delay == null || delay.longValue() < nowMillis) {
                            // The delay entry is dropped on the first frame after it expires, so
                            // the check happens once and later frames step the animation directly.
                            // A start time equal to nowMillis is still skipped.
                            if (delay != null) {
                                delays.remove(animation);
                            }
                            long lastFrameTime = animation.lastFrameTime;
                            // lastFrameTime 0 marks a first frame: the clock is recorded and the
                            // current value is pushed to the property with no physics step, so the
                            // first real step spans only one frame.
                            if (lastFrameTime == 0) {
                                animation.lastFrameTime = frameTimeMillis;
                                animation.setPropertyValue(animation.value);
                            } else {
                                long deltaMillis = frameTimeMillis - lastFrameTime;
                                animation.lastFrameTime = frameTimeMillis;
                                boolean finished;
                                // When endRequested is set, any pending target is applied, the value jumps
                                // straight to the target with zero velocity, and the animation
                                // finishes this frame.
                                if (animation.endRequested) {
                                    // Float.MAX_VALUE is the sentinel for no pending target.
                                    float pendingTarget = animation.pendingPosition;
                                    if (pendingTarget != Float.MAX_VALUE) {
                                        animation.spring.finalPosition = pendingTarget;
                                        animation.pendingPosition = Float.MAX_VALUE;
                                    }
                                    animation.value = (float) animation.spring.finalPosition;
                                    animation.velocity = 0.0f;
                                    animation.endRequested = false;
                                    finished = true;
                                } else {
                                    // A new target arrived in flight. The frame is split into
                                    // halves: the first half is stepped toward the old
                                    // finalPosition, then the target is switched and the second
                                    // half is stepped from that midpoint state. Integer halving
                                    // drops an odd millisecond, so a 17 ms frame gives two 8 ms
                                    // steps.
                                    if (animation.pendingPosition != Float.MAX_VALUE) {
                                        SpringForceState model = animation.spring;
                                        double targetValue = model.finalPosition;
                                        double value = animation.value;
                                        double velocity = animation.velocity;
                                        long halfDelta = deltaMillis / 2;
                                        MassState halfStep = model.updateValues(value, velocity, halfDelta);
                                        SpringForceState nextModel = animation.spring;
                                        nextModel.finalPosition = animation.pendingPosition;
                                        animation.pendingPosition = Float.MAX_VALUE;
                                        MassState nextState = nextModel.updateValues(halfStep.value, halfStep.velocity, halfDelta);
                                        animation.value = nextState.value;
                                        animation.velocity = nextState.velocity;
                                    } else {
                                        // With no pending target, a single step covers the whole
                                        // frame delta.
                                        MassState state = animation.spring.updateValues(animation.value, animation.velocity, deltaMillis);
                                        animation.value = state.value;
                                        animation.velocity = state.velocity;
                                    }
                                    // Clamps the value to ±Float.MAX_VALUE, so an infinite result
                                    // from the step becomes a finite extreme.
                                    float clampedValue = Math.max(animation.value, -3.4028235E38f);
                                    animation.value = clampedValue;
                                    animation.value = Math.min(clampedValue, Float.MAX_VALUE);
                                    float currentVelocity = animation.velocity;
                                    // For example, with target 100, value 99.95 and velocity 0.2
                                    // against a velocityThreshold of 1 and a valueThreshold of
                                    // 0.1, both tests pass and the animation finishes at exactly
                                    // 100.
                                    SpringForceState thresholds = animation.spring;
                                    thresholds.getClass();
                                    // Completion needs both a velocity below velocityThreshold and
                                    // a distance to the target below valueThreshold; the value then
                                    // snaps exactly onto the target.
                                    if (Math.abs(currentVelocity) < thresholds.velocityThreshold && ((double) Math.abs(animation.value - ((float) thresholds.finalPosition))) < thresholds.valueThreshold) {
                                        animation.value = (float) animation.spring.finalPosition;
                                        animation.velocity = 0.0f;
                                        finished = true;
                                    } else {
                                        finished = false;
                                    }
                                }
                                // Clamped again here because the endRequested path skips the clamp
                                // above, and setPropertyValue must receive a finite value.
                                animation.value = Math.min(animation.value, Float.MAX_VALUE);
                                animation.value = Math.max(animation.value, -3.4028235E38f);
                                animation.setPropertyValue(animation.value);
                                // Finishing clears running, unregisters the animation and resets
                                // its frame state, so a later start begins on the first-frame
                                // path.
                                if (finished) {
                                    animation.running = false;
                                    // Removal goes through the handler stored for the current
                                    // thread, which is created if absent, rather than through the
                                    // handler being iterated.
                                    ThreadLocal threadLocal = AnimationHandler.perThreadHandler;
                                    if (threadLocal.get() == null) {
                                        threadLocal.set(new AnimationHandler());
                                    }
                                    AnimationHandler currentHandler = (AnimationHandler) threadLocal.get();
                                    currentHandler.callbackDelays.remove(animation);
                                    ArrayList handlerCallbacks = currentHandler.callbacks;
                                    // The slot is set to null instead of being removed, because
                                    // the frame loop may still be walking this list. needsCleanup
                                    // requests compaction once the loop ends.
                                    int slot = handlerCallbacks.indexOf(animation);
                                    if (slot >= 0) {
                                        handlerCallbacks.set(slot, null);
                                        currentHandler.needsCleanup = true;
                                    }
                                    // A zero lastFrameTime makes the next frame after a restart
                                    // take the first-frame path.
                                    animation.lastFrameTime = 0L;
                                    animation.startValueIsSet = false;
                                    ArrayList endListeners = animation.endListeners;
                                    for (int listenerIndex = 0; listenerIndex < endListeners.size(); listenerIndex++) {
                                        if (endListeners.get(listenerIndex) != null) {
                                            endListeners.get(listenerIndex).getClass();
                                            throw new ClassCastException();
                                        }
                                    }
                                    // Null listener entries are pruned from back to front, so each
                                    // removal only shifts indices that have already been visited.
                                    for (int listenerIndex = endListeners.size() - 1; listenerIndex >= 0; listenerIndex--) {
                                        if (endListeners.get(listenerIndex) == null) {
                                            endListeners.remove(listenerIndex);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    i++;
                }
                // Compaction runs from back to front after the loop, so indices never shift
                // mid-iteration. For example, [a, null, b, null] becomes [a, b].
                if (animationHandler.needsCleanup) {
                    for (int index = callbacks.size() - 1; index >= 0; index--) {
                        if (callbacks.get(index) == null) {
                            callbacks.remove(index);
                        }
                    }
                    animationHandler.needsCleanup = false;
                }
                // Another frame is requested only while at least one animation remains registered.
                // An empty list ends the chain of frames.
                if (callbacks.size() > 0) {
                    // The scheduler triple is built once from frameTask. Its second element is
                    // used as the Choreographer and its third as the FrameUpdater to post.
                    if (animationHandler.frameScheduler == null) {
                        animationHandler.frameScheduler = new ObjectTriple(animationHandler.frameTask);
                    }
                    ObjectTriple frameScheduler = animationHandler.frameScheduler;
                    ((android.view.Choreographer) frameScheduler.second).postFrameCallback((FrameUpdater) frameScheduler.third);
                }
                break;
            default:
                // Editor frame loop. Each step below reads MainActivity state that the activity's
                // own methods also change between frames.
                MainActivity mainActivity = (MainActivity) this.owner;
                // When the flag is false, the method returns without posting again, which ends the
                // loop.
                if (mainActivity.isFrameLoopActive) {
                    // frameCounter gates the work done every third frame and every second frame
                    // below.
                    mainActivity.frameCounter++;
                    if (mainActivity.isClockPlayback) {
                        TimelineView clockTimeline = mainActivity.timeline;
                        // A user scroll, a fling or a dragMode of 3 or more stops clock playback
                        // instead of moving the playhead.
                        if (!clockTimeline.isUserScrolling && !clockTimeline.isFlinging && clockTimeline.dragMode < 3) {
                            // Elapsed nanoseconds are divided by 1,000,000 to get milliseconds.
                            // For example, clockStartPositionMs 2000 plus 1.5 s elapsed gives 3500
                            // ms.
                            long elapsedMs = (System.nanoTime() - mainActivity.clockStartNanos) / 1000000;
                            long startMs = mainActivity.clockStartPositionMs;
                            long clockPositionMs = startMs + elapsedMs;
                            // Reaching content end pins the playhead there and stops clock
                            // playback. For example, an end of 3400 with 3500 computed sets the
                            // playhead to 3400.
                            if (clockPositionMs >= mainActivity.getContentEndMs()) {
                                mainActivity.timeline.setPosition(mainActivity.getContentEndMs());
                                mainActivity.stopClockPlayback();
                            } else {
                                mainActivity.timeline.setPosition(clockPositionMs);
                            }
                        } else {
                            mainActivity.stopClockPlayback();
                        }
                    }
                    // playing is read once and then used for the thumbs flag, the audio lanes and
                    // the overlays in this frame.
                    boolean playing = mainActivity.isPlaying();
                    mainActivity.timeline.getThumbs().playing = playing;
                    boolean playerActive = mainActivity.player.isActive();
                    TimelineView timelineView = mainActivity.timeline;
                    // The playhead follows the player only while the player is active, the preview
                    // is not suspended and no scroll, fling or drag mode of 3 or more is in
                    // progress.
                    if (playerActive && !mainActivity.isPreviewSuspended() && !timelineView.isUserScrolling && !timelineView.isFlinging && timelineView.dragMode < 3) {
                        // With no clips, or with currentIndex outside the clip list, the playhead
                        // is set to 0.
                        long timelineMs = 0;
                        if (!mainActivity.clips.isEmpty()) {
                            DualPlayerController dualPlayerController = mainActivity.player;
                            dualPlayerController.getClass();
                            int clipCount = ((Collection) dualPlayerController.clips).size();
                            int currentIndex = dualPlayerController.currentIndex;
                            if (currentIndex >= 0 && currentIndex < clipCount) {
                                ExoPlayer activePlayer = dualPlayerController.players[dualPlayerController.activeIndex];
                                long duration = ((Clip) ((List) dualPlayerController.clips).get(dualPlayerController.currentIndex)).getDuration();
                                // When the playback state is 4 (ended), the current clip's full duration is used.
                                if (activePlayer.getPlaybackState() != Player.STATE_ENDED) {
                                    // The player position is clamped to [0, clip duration], so a
                                    // position past the clip's end cannot push the playhead into
                                    // the next clip.
                                    duration = RangesKt.coerceIn(activePlayer.getCurrentPosition(), 0L, duration);
                                }
                                // Timeline time is the sum of the durations of earlier clips plus
                                // the offset in the current clip. For example, with clips of 4000,
                                // 3000 and 5000 ms, index 2 and a position of 1200, the result is
                                // 7000 + 1200 = 8200.
                                long precedingMs = 0;
                                int clipTotal = ((List) dualPlayerController.clips).size();
                                int precedingCount = dualPlayerController.currentIndex;
                                if (precedingCount > clipTotal) {
                                    precedingCount = clipTotal;
                                }
                                for (int clipIndex = 0; clipIndex < precedingCount; clipIndex++) {
                                    precedingMs += ((Clip) ((List) dualPlayerController.clips).get(clipIndex)).getDuration();
                                }
                                timelineMs = precedingMs + duration;
                            }
                        }
                        mainActivity.timeline.setPosition(timelineMs);
                    }
                    TextView hintView = (TextView) mainActivity.findViewById(R.id.blackHint);
                    // The hint shows only when clips exist and the playhead is more than 30 ms
                    // past the video duration. For example, with a duration of 10000, the hint is
                    // hidden at 10030 and shown at 10031.
                    boolean showHint = !(mainActivity.clips.isEmpty() || timelineView.getPositionMs() <= mainActivity.getVideoDurationMs() + 30);
                    // The text depends on showGapHint alone, while visibility depends on showHint,
                    // so the two are decided separately.
                    CharSequence hintText = mainActivity.showGapHint ? "No video here\n(this part is cut on export)" : "";
                    // Text and visibility are written only when they change, which avoids a view
                    // update on every frame.
                    if (!Intrinsics.areEqual(hintView.getText(), hintText)) {
                        hintView.setText(hintText);
                    }
                    int visibility = hintView.getVisibility();
                    if ((visibility == View.VISIBLE) != showHint) {
                        hintView.setVisibility(showHint ? View.VISIBLE : View.GONE);
                    }
                    TimelineView timelineView2 = mainActivity.timeline;
                    timelineView2.getClass();
                    // The label is the playhead over the larger of the video duration and the
                    // content end, both passed through formatTime.
                    String timeLabel = MainActivity.formatTime(timelineView2.getPositionMs()) + " / " + MainActivity.formatTime(Math.max(mainActivity.getVideoDurationMs(), mainActivity.getContentEndMs()));
                    // lastTimeText caches the last label, so setText runs only when the formatted
                    // text changes.
                    if (!Intrinsics.areEqual(timeLabel, mainActivity.lastTimeText)) {
                        TextView timeTextView = mainActivity.timeText;
                        // timeText must be set before the loop starts; when it is null, this
                        // throws an uninitialized-property exception.
                        if (timeTextView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("timeText");
                            throw null;
                        }
                        timeTextView.setText(timeLabel);
                        mainActivity.lastTimeText = timeLabel;
                    }
                    // While pendingRefresh is set, refreshPreview(false) runs every third frame,
                    // not every frame. This branch does not clear the flag.
                    if (mainActivity.pendingRefresh && mainActivity.frameCounter % 3 == 0) {
                        mainActivity.refreshPreview(false);
                    }
                    // Audio and overlay syncing run every second frame.
                    if (mainActivity.frameCounter % 2 == 0) {
                        ObjectTriple audioPreview = mainActivity.audioPreview;
                        ArrayList layers = mainActivity.audioClips;
                        long positionMs = mainActivity.timeline.getPositionMs();
                        Intrinsics.checkNotNullParameter(layers, "layers");
                        // Audio lanes use only clips whose isVideo is false; video clips go to the
                        // overlay pass below.
                        ArrayList audioLayers = new ArrayList<>();
                        for (Object layer : layers) {
                            if (!((AudioClip) layer).isVideo) {
                                audioLayers.add(layer);
                            }
                        }
                        // Finds the highest lane number among the audio clips, or null when there
                        // are none.
                        Iterator laneIterator = audioLayers.iterator();
                        Integer maxLane = null;
                        if (laneIterator.hasNext()) {
                            maxLane = ((AudioClip) laneIterator.next()).lane;
                            while (laneIterator.hasNext()) {
                                Integer candidateLane = ((AudioClip) laneIterator.next()).lane;
                                if (maxLane.compareTo(candidateLane) < 0) {
                                    maxLane = candidateLane;
                                }
                            }
                        }
                        // For example, clips on lanes 0 and 2 give a laneCount of 3; no audio
                        // clips give -1 + 1 = 0.
                        int laneCount = (maxLane != null ? maxLane.intValue() : -1) + 1;
                        ArrayList audioPlayers = (ArrayList) audioPreview.second;
                        // Looping up to the larger of laneCount and the existing player count lets
                        // players on lanes that no longer have clips still reach the pause branch.
                        int maxLanes = Math.max(laneCount, audioPlayers.size());
                        for (int lane = 0; lane < maxLanes; lane++) {
                            AudioClip activeClip = null;
                            // A clip covers the half-open range [timelineStartMs, end). When clips
                            // overlap on a lane, the first one in list order wins.
                            if (lane < laneCount) {
                                for (Object candidate : audioLayers) {
                                    AudioClip clip = (AudioClip) candidate;
                                    if (clip.lane == lane && positionMs >= clip.timelineStartMs && positionMs < clip.getTimelineEndMs()) {
                                        activeClip = clip;
                                        break;
                                    }
                                }
                            }
                            // A lane that is not playing or has no clip under the position sets a
                            // running player to pause.
                            if (playing && activeClip != null) {
                                // One audio player per lane, created on demand
                                ArrayList loadedIds = (ArrayList) audioPreview.third;
                                // New players get a loaded id of -1, so their first active clip
                                // always takes the load branch.
                                while (audioPlayers.size() <= lane) {
                                    audioPlayers.add(new ExoPlayer.Builder((MainActivity) audioPreview.first).build());
                                    loadedIds.add(Long.valueOf(-1L));
                                }
                                ExoPlayer lanePlayer = (ExoPlayer) audioPlayers.get(lane);
                                // The offset into the clip maps to the source position. For
                                // example, timelineStartMs 5000, sourceStartMs 1000 and playhead
                                // 6500 give an offset of 1500 and a source position of 2500.
                                long offsetMs = positionMs - activeClip.timelineStartMs;
                                long sourcePositionMs = activeClip.sourceStartMs + offsetMs;
                                float volume = activeClip.volume;
                                long fadeInMs = activeClip.fadeInMs;
                                float fade;
                                // The fade-in ramps linearly: a 1500 ms offset with a 2000 ms
                                // fade-in gives 0.75. The fade-out factor is the remaining source
                                // time over fadeOutMs, and the smaller factor wins.
                                if (fadeInMs > 0) {
                                    fade = Math.min(1.0f, (float) offsetMs / fadeInMs);
                                } else {
                                    fade = 1.0f;
                                }
                                if (activeClip.fadeOutMs > 0) {
                                    fade = Math.min(fade, (float) (activeClip.getSourceDuration() - offsetMs) / activeClip.fadeOutMs);
                                }
                                // The fade is clamped to [0, 1] and multiplied by the clip volume,
                                // then capped at 1. For example, a volume of 2.0 with a fade of
                                // 0.75 gives 1.5, which is capped to 1.0.
                                float playerVolume = Math.min(RangesKt.coerceIn(fade, 0.0f, 1.0f) * volume, 1.0f);
                                lanePlayer.setVolume(playerVolume);
                                // Finds the clip that this lane's player last loaded, by id, to
                                // compare its uri.
                                AudioClip previousClip = null;
                                for (Object candidate : layers) {
                                    if (((AudioClip) candidate).id == ((Number) loadedIds.get(lane)).longValue()) {
                                        previousClip = (AudioClip) candidate;
                                        break;
                                    }
                                }
                                long loadedId = ((Number) loadedIds.get(lane)).longValue();
                                long clipId = activeClip.id;
                                Uri uri = activeClip.uri;
                                // Handoff: the lane moved to a different clip that uses the same
                                // uri, and the running player is already within 200 ms of the
                                // needed source position. Only the loaded id is updated, so
                                // playback continues without a reload.
                                if (loadedId != clipId && previousClip != null && Intrinsics.areEqual(previousClip.uri, uri) && lanePlayer.isPlaying()
                                        && Math.abs(lanePlayer.getCurrentPosition() - sourcePositionMs) < 200) {
                                    loadedIds.set(lane, clipId);
                                } else if (((Number) loadedIds.get(lane)).longValue() != clipId) {
                                    lanePlayer.setMediaItem(MediaItem.fromUri(uri), sourcePositionMs);
                                    lanePlayer.prepare();
                                    loadedIds.set(lane, clipId);
                                    lanePlayer.setPlayWhenReady(true);
                                } else if (lanePlayer.getPlayWhenReady()) {
                                    if (lanePlayer.isPlaying() && Math.abs(lanePlayer.getCurrentPosition() - sourcePositionMs) > 250) {
                                        lanePlayer.seekTo(sourcePositionMs);
                                    }
                                } else {
                                    lanePlayer.seekTo(sourcePositionMs);
                                    lanePlayer.setPlayWhenReady(true);
                                }
                            } else if (lane < audioPlayers.size() && ((ExoPlayer) audioPlayers.get(lane)).getPlayWhenReady()) {
                                ((ExoPlayer) audioPlayers.get(lane)).setPlayWhenReady(false);
                            }
                        }
                        // While the preview is suspended, every overlay view is hidden and every
                        // overlay player paused.
                        if (mainActivity.isPreviewSuspended()) {
                            // The overlay state holds parallel lists of player views, players and
                            // photo views, and loadedClipIds has one entry per lane.
                            PositionEvent overlayPreview = mainActivity.overlayPreview;
                            Iterator viewIterator = ((List) overlayPreview.playerViews).iterator();
                            while (viewIterator.hasNext()) {
                                ((PlayerView) viewIterator.next()).setVisibility(View.GONE);
                            }
                            for (ExoPlayer overlayPlayer : overlayPreview.players) {
                                overlayPlayer.setPlayWhenReady(false);
                            }
                        } else {
                            PositionEvent overlayPreview = mainActivity.overlayPreview;
                            ArrayList allLayers = mainActivity.audioClips;
                            long overlayPositionMs = mainActivity.timeline.getPositionMs();
                            ArrayList audioClips = mainActivity.audioClips;
                            // selectedAudio indexes audioClips. getOrNull yields null out of
                            // range, and -1 then stands for no selection.
                            AudioClip selectedLayer = (AudioClip) CollectionsKt.getOrNull(audioClips, mainActivity.selectedAudio);
                            long selectedId = selectedLayer != null ? selectedLayer.id : -1L;
                            // A single positioner, built from the activity, is shared by every
                            // overlay lane in this frame.
                            PreviewPositioner previewPositioner = new PreviewPositioner(mainActivity);
                            Intrinsics.checkNotNullParameter(allLayers, "layers");
                            List<PlayerView> playerViews = overlayPreview.playerViews;
                            int overlayCount = playerViews.size();
                            // Index lane pairs playerViews with players, photoViews and
                            // loadedClipIds, so those must hold at least as many entries as
                            // playerViews.
                            for (int lane = 0; lane < overlayCount; lane++) {
                                PlayerView playerView = playerViews.get(lane);
                                Object playerEntry = ((ArrayList) overlayPreview.players).get(lane);
                                Intrinsics.checkNotNullExpressionValue(playerEntry, "get(...)");
                                ExoPlayer overlayPlayer = (ExoPlayer) playerEntry;
                                AudioClip overlayClip = null;
                                Iterator layerIterator = allLayers.iterator();
                                while (layerIterator.hasNext()) {
                                    AudioClip candidateClip = (AudioClip) layerIterator.next();
                                    // Overlay lanes take only isVideo clips, using the same
                                    // half-open time test and first-match rule as the audio lanes.
                                    if (candidateClip.isVideo && candidateClip.lane == lane && overlayPositionMs >= candidateClip.timelineStartMs && overlayPositionMs < candidateClip.getTimelineEndMs()) {
                                        overlayClip = candidateClip;
                                        break;
                                    }
                                }
                                if (overlayClip != null) {
                                    // The positioner receives the clip and its view before
                                    // visibility and playback are updated.
                                    previewPositioner.invoke(overlayClip, playerView);
                                    long clipId = overlayClip.id;
                                    // The overlay outline is drawn only when this clip's id
                                    // matches the selected entry in audioClips, and it is cleared
                                    // otherwise.
                                    playerView.setForeground(clipId == selectedId ? ContextCompat.getDrawable(playerView.getContext(), R.drawable.selected_outline) : null);
                                    if (playerView.getVisibility() != View.VISIBLE) {
                                        playerView.setVisibility(View.VISIBLE);
                                    }
                                    // The source position is computed as for audio: sourceStartMs
                                    // plus the playhead's offset into the clip.
                                    long sourcePositionMs = overlayClip.sourceStartMs + (overlayPositionMs - overlayClip.timelineStartMs);
                                    long[] loadedClipIds = overlayPreview.loadedClipIds;
                                    AudioClip previousClip = null;
                                    for (Object candidate : allLayers) {
                                        if (((AudioClip) candidate).id == loadedClipIds[lane]) {
                                            previousClip = (AudioClip) candidate;
                                            break;
                                        }
                                    }
                                    long loadedId = loadedClipIds[lane];
                                    Uri uri = overlayClip.uri;
                                    // Same-uri handoff as for audio lanes, but without the isPlaying()
                                    // check.
                                    if (loadedId != clipId && previousClip != null && Intrinsics.areEqual(previousClip.uri, uri)
                                            && Math.abs(overlayPlayer.getCurrentPosition() - sourcePositionMs) < 200) {
                                        // Only the loaded id changes, and the player keeps its
                                        // current item.
                                        loadedClipIds[lane] = clipId;
                                    } else if (loadedClipIds[lane] != clipId) {
                                        // The photo view is shown only for photo clips. For video
                                        // clips its drawable is cleared, so a stale image cannot
                                        // remain behind the player.
                                        ImageView imageView = overlayPreview.photoViews.get(lane);
                                        boolean isPhoto = overlayClip.isPhoto;
                                        imageView.setVisibility(isPhoto ? View.VISIBLE : View.GONE);
                                        if (!isPhoto) {
                                            overlayPreview.photoViews.get(lane).setImageDrawable(null);
                                        }
                                        MediaItem mediaItem;
                                        if (isPhoto) {
                                            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
                                            mediaItemBuilder.setUri(uri);
                                            // A photo is loaded as an image item lasting
                                            // durationMs, so it stays on screen for the clip's
                                            // length.
                                            mediaItemBuilder.setImageDurationMs(overlayClip.durationMs);
                                            mediaItem = mediaItemBuilder.build();
                                        } else {
                                            mediaItem = MediaItem.fromUri(uri);
                                        }
                                        overlayPlayer.setMediaItem(mediaItem, sourcePositionMs);
                                        overlayPlayer.prepare();
                                        loadedClipIds[lane] = clipId;
                                        // Loading honours the current play state, so a clip
                                        // reached while scrubbing loads paused at the right frame.
                                        overlayPlayer.setPlayWhenReady(playing);
                                    } else if (playing) {
                                        // A paused player is seeked first and then resumed, so it
                                        // restarts in sync with the playhead.
                                        if (!overlayPlayer.getPlayWhenReady()) {
                                            overlayPlayer.seekTo(sourcePositionMs);
                                            overlayPlayer.setPlayWhenReady(true);
                                        } else if (overlayPlayer.isPlaying() && Math.abs(overlayPlayer.getCurrentPosition() - sourcePositionMs) > 150) {
                                            // Overlays allow 150 ms of drift while playing, which
                                            // is tighter than the 250 ms for audio.
                                            overlayPlayer.seekTo(sourcePositionMs);
                                        }
                                    } else {
                                        // When not playing, the player is paused, and it is seeked
                                        // when it is more than 40 ms off, so the still frame
                                        // follows the playhead while scrubbing.
                                        if (overlayPlayer.getPlayWhenReady()) {
                                            overlayPlayer.setPlayWhenReady(false);
                                        }
                                        if (Math.abs(overlayPlayer.getCurrentPosition() - sourcePositionMs) > 40) {
                                            overlayPlayer.seekTo(sourcePositionMs);
                                        }
                                    }
                                } else {
                                    // A lane with no overlay clip under the playhead is hidden and
                                    // paused. Its loaded id is kept, so a return to the same clip
                                    // can skip a reload.
                                    if (playerView.getVisibility() != View.GONE) {
                                        playerView.setVisibility(View.GONE);
                                    }
                                    if (overlayPlayer.getPlayWhenReady()) {
                                        overlayPlayer.setPlayWhenReady(false);
                                    }
                                }
                            }
                        }
                    }
                    // Posting again from inside the active branch keeps the loop running one frame
                    // at a time.
                    Choreographer.getInstance().postFrameCallback(this);
                    break;
                }
                break;
        }
    }
}
