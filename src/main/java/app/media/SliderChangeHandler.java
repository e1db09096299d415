/*
 * Turns editor slider movements into label text and into edits to the selected clip or the
 * activity's playback settings, redrawing the timeline where clip data changes. One instance
 * serves one control, and both listener entry points forward to onValueChange(View, ...), which
 * switches on the code. Slider values are seconds or a volume fraction, converted here into
 * milliseconds or percent.
 */
package app.media;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import com.renvatra.capcutapp.TimelineView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * action picks the control: 0 audio volume, 1 seek, 2 audio trim range, 3 original volume, 4 fade
 * in, and any other value fade out. It is a Slider listener; asRangeListener() serves the RangeSlider
 * of kind 2.
 */
public final class SliderChangeHandler implements Slider.OnChangeListener {
    public final int action;
    public final MainActivity activity;

    /**
     * The code is fixed for the life of the instance, so each slider needs its own handler.
     */
    public SliderChangeHandler(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // Casting to View lets the Slider and RangeSlider entry points share one implementation.
        onValueChange((View) slider, value, fromUser);
    }

    /** The same handler for a RangeSlider (kind 2, the adjust sheet's source range). */
    public final RangeSlider.OnChangeListener asRangeListener() {
        return (slider, value, fromUser) -> onValueChange((View) slider, value, fromUser);
    }

    public final void onValueChange(View slider, float value, boolean fromUser) {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                TextView audioVolLabel = activity.audioVolLabel;
                // The label updates on every change, including programmatic ones; for example, 0.5
                // shows "Volume  50%". Only user drags change a clip.
                audioVolLabel.setText("Volume  " + ((int) (100 * value)) + "%");
                if (!fromUser) {
                    return;
                }
                ArrayList audioClips = activity.audioClips;
                // getOrNull yields null for an out-of-range index, so the selected audio clip wins
                // and the selected video clip is the fallback. With neither selected, nothing
                // changes.
                AudioClip clip = (AudioClip) CollectionsKt.getOrNull(audioClips, activity.selectedAudio);
                if (clip != null) {
                    clip.volume = value;
                    View timeline = activity.timeline;
                    timeline.invalidate();
                    return;
                }
                ArrayList videoClips = activity.clips;
                Clip videoClip = (Clip) CollectionsKt.getOrNull(videoClips, activity.selectedClip);
                if (videoClip != null) {
                    videoClip.volume = value;
                }
                return;
            }
            case 1: {
                if (fromUser) {
                    // The slider value is in seconds, so 12.5 becomes 12500 ms, which is passed to
                    // the timeline, to seekTo and to the time label.
                    long positionMs = (long) (1000 * value);
                    TimelineView timelineView = activity.timeline;
                    timelineView.setPosition(positionMs);
                    activity.seekTo(positionMs);
                    ((TextView) activity.findViewById(R.id.tv_time)).setText(MainActivity.formatTime(positionMs));
                }
                return;
            }
            case 2: {
                // Only kind 2 may be attached to a RangeSlider, because this cast throws for a
                // plain Slider.
                RangeSlider rangeSlider = (RangeSlider) slider;
                ArrayList audioClips = activity.audioClips;
                AudioClip clip = (AudioClip) CollectionsKt.getOrNull(audioClips, activity.selectedAudio);
                if (clip != null) {
                    long durationMs = clip.durationMs;
                    if (fromUser) {
                        List<Float> values = rangeSlider.getValues();
                        float scale = 1000;
                        // Keep at least 100 ms between the start and the end.
                        long start = RangesKt.coerceIn((long) (values.get(0) * scale), 0L, durationMs - 100L);
                        // Example with a 5000 ms clip: thumbs at 2.0 and 2.05 s give start 2000
                        // and an end pushed up to 2100, while thumbs at 6.0 and 6.5 s give 4900
                        // and 5000.
                        long end = RangesKt.coerceIn((long) (values.get(1) * scale), start + 100L, clip.durationMs);
                        clip.sourceStartMs = start;
                        clip.sourceEndMs = end;
                        activity.rangeFrom.setText(MainActivity.formatRangeTime(start));
                        activity.rangeTo.setText(MainActivity.formatRangeTime(end));
                        View timeline2 = activity.timeline;
                        timeline2.invalidate();
                    }
                    // The summary label is rebuilt from the clip's stored range even for
                    // programmatic changes, so it matches the clip after a slider is set in code.
                    TextView adjustLabel = activity.adjustLabel;
                    String startText = IdGenerator.formatDuration(clip.sourceStartMs);
                    String endText = IdGenerator.formatDuration(clip.sourceEndMs);
                    Object[] args = {Float.valueOf(clip.getSourceDuration() / 1000.0F)};
                    // Locale.US keeps a period as the decimal separator whatever the device
                    // locale.
                    String secondsText = String.format(Locale.US, "%.1f", Arrays.copyOf(args, args.length));
                    adjustLabel.setText("Plays " + startText + " – " + endText + "  (" + secondsText + "s of " + IdGenerator.formatDuration(durationMs) + ")");
                }
                return;
            }
            case 3: {
                TextView origVolLabel = activity.origVolLabel;
                origVolLabel.setText("Volume  " + ((int) (100 * value)) + "%");
                // While muted, the stored volume is left alone, yet applyOriginalVolume still runs
                // and the label still shows the slider value. None of this depends on fromUser.
                if (!activity.originalMuted) {
                    activity.originalVolume = value;
                }
                activity.applyOriginalVolume();
                return;
            }
            case 4: {
                TextView fadeInLabel = activity.fadeInLabel;
                Object[] args2 = {Float.valueOf(value)};
                String fadeInText = String.format(Locale.US, "Fade in  %.1fs", Arrays.copyOf(args2, args2.length));
                fadeInLabel.setText(fadeInText);
                if (!fromUser) {
                    return;
                }
                ArrayList audioClips = activity.audioClips;
                AudioClip clip = (AudioClip) CollectionsKt.getOrNull(audioClips, activity.selectedAudio);
                if (clip != null) {
                    // A fade may cover at most half of the clip.
                    clip.fadeInMs = Math.min((long) (value * 1000), clip.getSourceDuration() / 2);
                    View timeline3 = activity.timeline;
                    timeline3.invalidate();
                }
                return;
            }
            default: {
                TextView fadeOutLabel = activity.fadeOutLabel;
                Object[] args3 = {Float.valueOf(value)};
                String fadeOutText = String.format(Locale.US, "Fade out  %.1fs", Arrays.copyOf(args3, args3.length));
                fadeOutLabel.setText(fadeOutText);
                if (!fromUser) {
                    return;
                }
                ArrayList audioClips = activity.audioClips;
                AudioClip clip = (AudioClip) CollectionsKt.getOrNull(audioClips, activity.selectedAudio);
                if (clip != null) {
                    // The fade-out length gets the same half-duration cap as the fade-in branch.
                    clip.fadeOutMs = Math.min((long) (value * 1000), clip.getSourceDuration() / 2);
                    View timeline4 = activity.timeline;
                    timeline4.invalidate();
                }
                return;
            }
        }
    }
}
