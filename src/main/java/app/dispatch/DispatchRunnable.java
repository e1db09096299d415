/*
 * Bundles many unrelated one-step jobs into a single Runnable type: target carries the object a
 * job works on, and kind, fixed at construction, selects which branch of run casts and uses it.
 * Each case expects one specific target type, so kind and target must be paired when the task is
 * built; a mismatch surfaces as ClassCastException only when the task runs. Kind 4 defers to a
 * helper that fetches emoji font metadata and reports the outcome under the font state's lock. Any
 * kind above 26 reaches the default branch, which counts down a sync gate.
 */
package app.dispatch;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Trace;
import android.view.HapticFeedbackConstants;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.core.content.ContextCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.ui.PlayerView;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.renvatra.capcutapp.HomeActivity;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.TimelineView;

import com.google.common.collect.ImmutableList;

import java.nio.MappedByteBuffer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.Intrinsics;

import app.media.TimelineListener;

import export.ActivationManager;
import export.DeferredAction;
import export.ExportError;
import export.ExportSession;
import export.ItemSequence;
import export.ItemSwitcher;
import export.OutputWriter;

/** Runs one of several small tasks, chosen by {@code kind}, against the target object. */
public final class DispatchRunnable implements Runnable {
    /**
     * Branch selector for run: values 0 to 26 each have their own case, and any other value
     * reaches the countdown-gate branch.
     */
    public final int kind;
    /**
     * Object the chosen branch casts and acts on; the type it must have depends on kind.
     */
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /** Fetches the emoji font and hands the loaded metadata, or the failure, to the pending callback. */
    private final void loadEmojiMetadata() {
        emoji.FontRequestState state = (emoji.FontRequestState) target;
        Object lock;
        lock = state.lock;
        // With no callback registered there is nothing to report to, so the fetch is skipped
        // entirely.
        synchronized (lock) {
            if (state.callback == null) {
                return;
            }
        }
        try {
            androidx.core.provider.FontsContractCompat.FontInfo result = state.fetchFont();
            int resultCode = result.getResultCode();
            // A result code of 2 only takes and releases the lock; like every nonzero code it then
            // reaches the throw below, which the outer catch reports through onFailed.
            if (resultCode == 2) {
                Object retryLock;
                retryLock = state.lock;
                synchronized (retryLock) {}
            }
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            MetadataRepo emojiMetadata;
            try {
                // The two trace sections nest, with buildTypeface around MetadataRepo.create, and
                // each finally closes exactly one of them, so begin and end stay balanced when a
                // step throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                fontprovider.FontBuilder fontBuilder = state.fontBuilder;
                Context context = state.context;
                fontBuilder.getClass();
                // The typeface is built from the single fetched font, and the same font's URI is
                // mapped into memory; MetadataRepo.create needs both.
                Typeface typeface = FontsContractCompat.buildTypeface(context, null, new FontsContractCompat.FontInfo[]{result});
                MappedByteBuffer buffer = helpers.MathUtils.mapFile(state.context, result.getUri());
                // A null from either step becomes an exception, so it ends in onFailed instead of
                // producing a repo.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    emojiMetadata = MetadataRepo.create(typeface, buffer);
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // The callback is read again under the lock rather than reused from the first check,
            // because the fetch ran without holding the lock; if it is now null, the loaded repo
            // is dropped.
            synchronized (state.lock) {
                EmojiCompat.MetadataRepoLoaderCallback callback = state.callback;
                if (callback != null) {
                    callback.onLoaded(emojiMetadata);
                }
            }
            // cleanUp runs after both success and failure, in each case after the lock has been
            // released.
            state.cleanUp();
        } catch (Throwable e) {
            synchronized (state.lock) {
                EmojiCompat.MetadataRepoLoaderCallback callback = state.callback;
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
            state.cleanUp();
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Case 0 only lowers pendingCount by one; nothing else is notified.
            case 0:
                ((PendingCounter) this.target).pendingCount--;
                return;
            case 1:
                {
                    videosurface.SurfaceOwner owner = (videosurface.SurfaceOwner) this.target;
                    Surface surface = owner.surface;
                    // Players are detached from the output surface only when a surface exists;
                    // this happens before the surface is released.
                    if (surface != null) {
                        for (player.SurfaceListener listener : (CopyOnWriteArrayList<player.SurfaceListener>) owner.listeners) {
                            listener.player.setOutputSurface(null);
                        }
                    }
                    // Texture and surface are released only if present and both fields are then
                    // cleared, so a second run finds nulls and does nothing.
                    SurfaceTexture surfaceTexture = owner.surfaceTexture;
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                    }
                    if (surface != null) {
                        surface.release();
                    }
                    owner.surfaceTexture = null;
                    owner.surface = null;
                    return;
                }
            case 2:
                // The library's private refreshKeylineState: drop the keylines and lay out again.
                ((CarouselLayoutManager) this.target).requestLayout();
                return;
            case 3:
                {
                    View view = (View) this.target;
                    // SHOW_IMPLICIT asks the input method to show the soft keyboard for this view
                    // as a request the user did not make explicitly.
                    ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    return;
                }
            case 4:
                loadEmojiMetadata();
                return;
            case 5:
                {
                    support.SettleTracker tracker = (support.SettleTracker) this.target;
                    // pending is cleared first, marking this scheduled step as consumed before
                    // deciding whether to settle again.
                    tracker.pending = false;
                    support.SettleTracker.Behavior sideSheetBehavior = (support.SettleTracker.Behavior) tracker.behavior;
                    ViewDragHelper dragHelper = sideSheetBehavior.viewDragHelper;
                    // While the drag helper still reports motion, another settle step toward
                    // targetState follows; once it stops, the state is applied only while it is settling.
                    if (dragHelper != null && dragHelper.continueSettling(true)) {
                        tracker.settleTo(tracker.targetState);
                    } else if (sideSheetBehavior.state == SideSheetBehavior.STATE_SETTLING) {
                        sideSheetBehavior.setStateInternal(tracker.targetState);
                    }
                    return;
                }
            case 6:
                {
                    lifecycle.ProcessLifecycleState lifecycleOwner = (lifecycle.ProcessLifecycleState) this.target;
                    // Throws a NullPointerException naming this$0 if the target is null.
                    Intrinsics.checkNotNullParameter(lifecycleOwner, "this$0");
                    int resumed = lifecycleOwner.resumedCounter;
                    LifecycleRegistry registry = lifecycleOwner.registry;
                    // The stop check reads pauseSent, which the pause step may have just set, so ON_PAUSE
                    // and ON_STOP can both go out in one run, pause first.
                    if (resumed == 0) {
                        lifecycleOwner.pauseSent = true;
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    }
                    // When started is 0 but resumed was nonzero and no earlier pause was recorded,
                    // ON_STOP is held back.
                    if (lifecycleOwner.startedCounter == 0 && lifecycleOwner.pauseSent) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                        lifecycleOwner.stopSent = true;
                    }
                    return;
                }
            case 7:
                {
                    drawing.DrawExecutor drawExecutor = (drawing.DrawExecutor) this.target;
                    Intrinsics.checkNotNullParameter(drawExecutor, "this$0");
                    // The field is cleared only after the runnable returns; if it throws, the
                    // field keeps it and a later run executes it again.
                    Runnable pending = drawExecutor.pendingRunnable;
                    if (pending != null) {
                        pending.run();
                        drawExecutor.pendingRunnable = null;
                    }
                    return;
                }
            case 8:
                drawing.DrawReporter.flush((drawing.DrawReporter) this.target);
                return;
            case 9:
                ((endicon.ClearIconDelegate) this.target).animateIcon(true);
                return;
            case 10:
                {
                    endicon.DropdownIconDelegate delegate = (endicon.DropdownIconDelegate) this.target;
                    // The popup's current visibility sets both the checked state and popupDirty,
                    // so the two are equal after this run.
                    boolean popupShowing = delegate.autoComplete.isPopupShowing();
                    delegate.setChecked(popupShowing);
                    delegate.popupDirty = popupShowing;
                    return;
                }
            case 11:
                ((TextInputLayout) this.target).getEditText().requestLayout();
                return;
            case 12:
                ((timepicker.RadialLayout) this.target).updateLayoutParams();
                return;
            case 13:
                {
                    HomeActivity homeActivity = (HomeActivity) this.target;
                    // The queued flag is reset before loadItems runs, so it is already false even
                    // if loadItems throws.
                    homeActivity.refreshQueued = false;
                    homeActivity.loadItems();
                    return;
                }
            case 14:
                ((TextView) this.target).setText("Converting to MP3…");
                return;
            case 15:
                {
                    TimelineView timelineView = (TimelineView) this.target;
                    // Still in mode 8 when the timer fires: reset the drag state and report the item.
                    if (timelineView.dragMode == 8) {
                        // The index is saved before dragIndex is reset to -1, because the listener
                        // must receive the pressed clip, not the cleared value.
                        int index = timelineView.dragIndex;
                        timelineView.dragMode = 0;
                        timelineView.dragIndex = -1;
                        timelineView.touching = false;
                        timelineView.consumeTouch = true;
                        timelineView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        timelineView.invalidate();
                        TimelineListener timelineListener = timelineView.listener;
                        // A non-null listener is cast to MainActivity, so any other
                        // TimelineListener implementation fails here with ClassCastException.
                        if (timelineListener != null) {
                            ((MainActivity) timelineListener).onClipLongPressed(index);
                        }
                    }
                    return;
                }
            case 16:
                {
                    OutputWriter writer = (OutputWriter) this.target;
                    // Abort once, when no sample has been written within the timeout.
                    if (!writer.aborted) {
                        writer.aborted = true;
                        common.Holder listener = writer.listener;
                        long timeoutMs = writer.timeoutMs;
                        LinkedHashMap traceEvents = effects.TraceLog.EVENTS;
                        synchronized (effects.TraceLog.class) {}
                        Locale locale = Locale.US;
                        String message = "Abort: no output sample written in the last " + timeoutMs
                                + " milliseconds. DebugTrace: \"Tracing disabled\"";
                        // The error carries code 7002 and travels as the obj of a message with
                        // what 4 and arg1 2, sent through the active export's handler.
                        ExportError error = ExportError.forOutput(new IllegalStateException(message), 7002);
                        ActivationManager activationManager = ((ExportSession) listener.value).activeExport;
                        activationManager.getClass();
                        activationManager.checkAlive();
                        util.HandlerWrapper wrapper = activationManager.handler;
                        wrapper.getClass();
                        util.PooledMessage pooledMessage = util.HandlerWrapper.obtainPooledMessage();
                        pooledMessage.message = wrapper.handler.obtainMessage(4, 2, 0, error);
                        pooledMessage.send();
                    }
                    return;
                }
            case 17:
                ((DeferredAction) this.target).perform();
                return;
            case 18:
                {
                    ItemSwitcher switcher = (ItemSwitcher) this.target;
                    switcher.getClass();
                    try {
                        // A released sequence is left untouched, so a switch that runs after
                        // release does nothing.
                        if (!switcher.sequence.released) {
                            switcher.sequence.finishCurrentItem();
                            // The finished item's duration is added to elapsedOffset before its
                            // loader is released; example: items lasting 2000 and 3000 give an
                            // offset of 5000 after two switches.
                            switcher.elapsedOffset += switcher.sequence.currentDuration;
                            switcher.sequence.currentLoader.release();
                            ItemSequence sequence = switcher.sequence;
                            sequence.itemStarted = false;
                            // Example: with 3 items and index 2, the increment gives 3, which
                            // equals the size, so the index wraps to 0 and loopCount rises by one.
                            int nextIndex = ++sequence.currentIndex;
                            ImmutableList items = sequence.items;
                            // Wrap around to the first item and count another loop.
                            if (nextIndex == items.size()) {
                                sequence.currentIndex = 0;
                                sequence.loopCount++;
                            }
                            EditedMediaItem entry = (EditedMediaItem) items.get(sequence.currentIndex);
                            ItemSequence current = switcher.sequence;
                            loader.LoaderFactory loaderFactory = current.loaderFactory;
                            // The next loader is created on the current thread's looper; on a
                            // thread without one, getClass throws a NullPointerException, which
                            // the catch below reports.
                            Looper looper = Looper.myLooper();
                            looper.getClass();
                            ItemSequence callback = switcher.sequence;
                            current.currentLoader = loaderFactory.create(entry, looper, callback, callback.loaderOptions);
                            switcher.sequence.currentLoader.start();
                        }
                    } catch (RuntimeException e) {
                        // Any runtime failure during the switch is turned into a loader error with
                        // code 1000 and passed to onError instead of propagating.
                        switcher.sequence.onError(ExportError.forLoader(e, 1000));
                    }
                    return;
                }
            // quitSafely lets messages already due be handled before the thread's looper stops.
            case 19:
                {
                    ((HandlerThread) this.target).quitSafely();
                    return;
                }
            case 20:
                {
                    effects.FrameProcessor processor = (effects.FrameProcessor) this.target;
                    processor.getClass();
                    // This case does no frame work itself; it queues a ProcessorTask of kind 6 on
                    // the processor's task queue.
                    effects.ProcessorTask task = new effects.ProcessorTask(processor, 6);
                    processor.taskQueue.submit(task, true);
                    return;
                }
            case 21:
                {
                    pipeline.EndSignal signal = (pipeline.EndSignal) this.target;
                    ((effects.EffectsPipeline) signal.owner).output.onEnded(signal.payload);
                    return;
                }
            case 22:
                ((refresh.UpdateScheduler) this.target).update(false);
                return;
            case 23:
                ((refresh.Refresher) this.target).refresh();
                return;
            case 24:
                ((PlayerView) this.target).invalidate();
                return;
            case 25:
                {
                    analytics.EventCollector collector = (analytics.EventCollector) this.target;
                    // Event 1028 is sent before the listener set is released, so the listeners
                    // still receive it.
                    collector.sendEvent(collector.currentEventTime(), 1028, new analytics.EventAction(5));
                    collector.listeners.release();
                    return;
                }
            case 26:
                {
                    audio.AudioOutput output = (audio.AudioOutput) this.target;
                    // Only when idleTime reaches 300000 is the renderer flagged for reset and the
                    // timer set back to 0; example: 299999 changes nothing.
                    if (output.idleTime >= 300000L) {
                        ((audio.AudioRenderer) output.host.target).needsReset = true;
                        output.idleTime = 0L;
                    }
                    return;
                }
            default:
                {
                    sync.CountdownGate gate = (sync.CountdownGate) this.target;
                    Object lock;
                    lock = gate.lock;
                    synchronized (lock) {
                        // Once the gate is released, later runs leave the count as it is.
                        if (!gate.released) {
                            // Each run lowers remaining by one under the lock; example: 1 becomes
                            // 0 and finish runs, while 0 becomes -1 and only records a failure.
                            long remaining = gate.remaining -= 1L;
                            if (remaining <= 0L) {
                                // Counting below zero is a misuse; record it instead of finishing.
                                if (remaining < 0L) {
                                    IllegalStateException failure = new IllegalStateException();
                                    // Taking gate.lock again while it is already held is allowed
                                    // because Java monitors are reentrant.
                                    synchronized (gate.lock) {
                                        gate.failure = failure;
                                    }
                                } else {
                                    gate.finish();
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }
}
