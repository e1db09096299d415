/*
 * Carries up to three objects and a kind, so that one of several follow-up jobs can be posted as a
 * Runnable; run casts first, second and extra according to kind. The jobs pass a new format to a
 * render listener, start emoji metadata loading on a thread pool, hand a bitmap to a consumer,
 * settle a failed export, join a surface sync group, rebuild the analytics period queue, or
 * forward a period event. Each kind fixes which types the three slots must hold, and a mismatch
 * fails only when run executes.
 */
package app.dispatch;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

import androidx.emoji2.text.EmojiCompat;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Assertions;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.transformer.Composition;

import com.google.common.collect.ImmutableList;

import media.FrameSize;

import java.util.concurrent.ThreadPoolExecutor;

import export.ActivationManager;
import export.BitmapConsumer;
import export.ExportError;
import export.ExportSession;
import export.OutputWriter;

import player.EventForwarder;
import player.QueueHook;

public final class WorkRunnable implements Runnable {
    /**
     * Selects the job: kinds 0 to 5 each have their own case, and every other value forwards a
     * period event.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object extra;

    public WorkRunnable(Object first, Object second, Object extra, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    Format format = ((AddonItem) this.first).format;
                    // The item's format must already be set; if it is null, checkNotNull throws
                    // before the listener is called.
                    Assertions.checkNotNull(format);
                    FrameSize frameSize = (FrameSize) this.extra;
                    FormatUpdate update = new FormatUpdate(frameSize, format);
                    ((RenderListener) this.second).onFormatChanged(update);
                    return;
                }
            case 1:
                {
                    emoji.FontLoadStarter starter = (emoji.FontLoadStarter) this.first;
                    EmojiCompat.MetadataRepoLoaderCallback callback = (EmojiCompat.MetadataRepoLoaderCallback) this.second;
                    ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.extra;
                    starter.getClass();
                    // Any failure, including a device without the emoji font provider, is reported
                    // through onFailed, and the thread pool is then shut down.
                    try {
                        emoji.FontConfig fontConfig = helpers.MathUtils.findFontConfig(starter.context);
                        if (fontConfig == null) {
                            throw new RuntimeException("EmojiCompat font provider not available on this device.");
                        }
                        emoji.FontRequestState fontRequestState = (emoji.FontRequestState) (emoji.MetadataLoader) fontConfig.loader;
                        // The pool is stored on the request state before load is called, under the
                        // same lock that guards the state's other fields.
                        synchronized (fontRequestState.lock) {
                            fontRequestState.executor = threadPoolExecutor;
                        }
                        ((emoji.MetadataLoader) fontConfig.loader).load(new emoji.LoadCallback(callback, threadPoolExecutor));
                    } catch (Throwable e) {
                        callback.onFailed(e);
                        threadPoolExecutor.shutdown();
                    }
                    return;
                }
            case 2:
                ((BitmapConsumer) ((common.Holder) this.first).value).accept((Bitmap) this.second, (Format) this.extra);
                return;
            case 3:
                {
                    ActivationManager activationManager = (ActivationManager) this.first;
                    activationManager.getClass();
                    ImmutableList outputs = ((ImmutableList.Builder) this.second).build();
                    EncoderNames encoderNames = activationManager.encoderNames;
                    String primaryName = (String) encoderNames.primaryName;
                    String secondaryName = (String) encoderNames.secondaryName;
                    common.Holder listener = activationManager.listener;
                    listener.getClass();
                    ExportError error = (ExportError) this.extra;
                    int errorCode = error.errorCode;
                    ExportSession session = (ExportSession) listener.value;
                    // Error 7003 while the session is active restarts it with a new writer.
                    if (errorCode == 7003) {
                        int state = session.state;
                        // States 1 to 6 all qualify for a restart; state 0 or any other value
                        // falls through and reports the error.
                        if (state == 5 || state == 6 || state == 1 || state == 2 || state == 3 || state == 4) {
                            session.pendingRequest = null;
                            session.activeExport = null;
                            util.ResultBuilder resultBuilder = session.resultBuilder;
                            // The result is reset and marked with status 6, and the session
                            // returns to state 0; startExport then retries with a new OutputWriter
                            // built from the stored path, factory, callback and timeout.
                            resultBuilder.reset();
                            resultBuilder.status = 6;
                            session.state = 0;
                            Composition request = session.request;
                            request.getClass();
                            String outputPath = session.outputPath;
                            outputPath.getClass();
                            long timeoutMs = session.timeoutMs;
                            common.Holder writerFactory = session.writerFactory;
                            common.Holder callback = session.callback;
                            session.startExport(request, new OutputWriter(outputPath, writerFactory, callback, 0, null, timeoutMs), session.callback, 0L);
                            return;
                        }
                    }
                    ((ImmutableList.Builder) session.resultBuilder.listBuilder).addAll(outputs);
                    util.ResultBuilder resultBuilder = session.resultBuilder;
                    if (primaryName != null) {
                        resultBuilder.getClass();
                    }
                    if (secondaryName != null) {
                        resultBuilder.getClass();
                    }
                    resultBuilder.getClass();
                    // Every path that does not restart ends here, after the outputs were added to
                    // the result list: the active export is cleared, the error event is queued and
                    // flushed at once, and the state returns to 0.
                    session.activeExport = null;
                    events.ErrorEvent errorEvent = new events.ErrorEvent(session, error, 3);
                    util.EventDispatcher dispatcher = session.eventDispatcher;
                    dispatcher.queueEvent(-1, errorEvent);
                    dispatcher.flushEvents();
                    session.state = 0;
                    return;
                }
            case 4:
                {
                    common.Holder holder = (common.Holder) this.first;
                    holder.getClass();
                    AttachedSurfaceControl rootSurfaceControl = ((SurfaceView) this.second).getRootSurfaceControl();
                    // getRootSurfaceControl returns null when the view has no root; then no sync
                    // group is made and extra never runs.
                    if (rootSurfaceControl != null) {
                        SurfaceSyncGroup surfaceSyncGroup = new SurfaceSyncGroup("media3");
                        holder.value = surfaceSyncGroup;
                        // The group is stored in the holder before the root is added, and
                        // checkState throws if adding the root fails.
                        Assertions.checkState(surfaceSyncGroup.add(rootSurfaceControl, new app.media.ListenerNotifier(4)));
                        ((DispatchRunnable) this.extra).run();
                        // extra has already run after the root joined the group; an empty
                        // transaction is then applied on the next draw.
                        rootSurfaceControl.applyTransactionOnDraw(new SurfaceControl.Transaction());
                    }
                    return;
                }
            case 5:
                {
                    QueueHook queueHook = (QueueHook) this.first;
                    queueHook.getClass();
                    ImmutableList queue = ((ImmutableList.Builder) this.second).build();
                    analytics.EventCollector collector = queueHook.collector;
                    Player playback = collector.player;
                    playback.getClass();
                    tracking.PeriodQueueTracker tracker = collector.queueTracker;
                    tracker.getClass();
                    // The queue is always copied into the tracker; a non-empty queue also sets
                    // headPeriod to its first element and currentPeriod to extra, while an empty
                    // one leaves both unchanged.
                    tracker.queue = ImmutableList.copyOf(queue);
                    if (!queue.isEmpty()) {
                        tracker.headPeriod = (MediaSource.MediaPeriodId) queue.get(0);
                        MediaSource.MediaPeriodId currentPeriod = (MediaSource.MediaPeriodId) this.extra;
                        currentPeriod.getClass();
                        tracker.currentPeriod = currentPeriod;
                    }
                    // activePeriod is searched for only while none is set, using the player, the
                    // new queue, headPeriod and the tracker's period.
                    if ((MediaSource.MediaPeriodId) tracker.activePeriod == null) {
                        tracker.activePeriod = tracking.PeriodQueueTracker.findActivePeriod(playback, (ImmutableList) tracker.queue, (MediaSource.MediaPeriodId) tracker.headPeriod, (Timeline.Period) tracker.period);
                    }
                    tracker.updateTimelines(playback.getCurrentTimeline());
                    return;
                }
            default:
                {
                    // The Pair supplies an Integer and a period id, and extra supplies the load
                    // event info; all three are forwarded to onPeriodEvent.
                    analytics.EventCollector collector = (analytics.EventCollector) ((EventForwarder) this.first).owner.analytics;
                    Pair pair = (Pair) this.second;
                    collector.onPeriodEvent((Integer) pair.first, (MediaSource.MediaPeriodId) pair.second, (LoadEventInfo) this.extra);
                    return;
                }
        }
    }
}
