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

    public SliderChangeHandler(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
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
                // The label follows every change, but clips are written only for user changes. For
                // example, a value of 0.35 shows "Volume  35%".
                TextView textView = activity.audioVolLabel;
                textView.setText("Volume  " + ((int) (100 * value)) + "%");
                if (!fromUser) {
                    return;
                }
                ArrayList audioClips = activity.audioClips;
                AudioClip clip = (AudioClip) CollectionsKt.getOrNull(audioClips, activity.selectedAudio);
                if (clip != null) {
                    clip.volume = value;
                    View view = activity.timeline;
                    view.invalidate();
                    return;
                }
                // A selected video clip is used only when no audio clip is selected, and it gets
                // no timeline redraw.
                ArrayList videoClips = activity.clips;
                Clip clip2 = (Clip) CollectionsKt.getOrNull(videoClips, activity.selectedClip);
                if (clip2 != null) {
                    clip2.volume = value;
                }
                return;
            }
            case 1: {
                if (fromUser) {
                    // The slider works in seconds, so 12.5 becomes 12500 ms. The timeline, the
                    // player and the time label are all moved to that position.
                    long positionMs = (long) (1000 * value);
                    TimelineView timelineView = activity.timeline;
                    timelineView.setPosition(positionMs);
                    activity.seekTo(positionMs);
                    ((TextView) activity.findViewById(R.id.tv_time)).setText(MainActivity.formatTime(positionMs));
                }
                return;
            }
            case 2: {
                RangeSlider rangeSlider = (RangeSlider) slider;
                ArrayList audioClips = activity.audioClips;
                AudioClip clip = (AudioClip) CollectionsKt.getOrNull(audioClips, activity.selectedAudio);
                if (clip != null) {
                    long durationMs = clip.durationMs;
                    if (fromUser) {
                        List<Float> values = rangeSlider.getValues();
                        float scale = 1000;
                        // Keep at least 100 ms between the start and the end.
                        long start = RangesKt.coerceIn((long) (((Number) values.get(0)).floatValue() * scale), 0L, durationMs - 100L);
                        long end = RangesKt.coerceIn((long) (((Number) values.get(1)).floatValue() * scale), start + 100L, clip.durationMs);
                        clip.sourceStartMs = start;
                        clip.sourceEndMs = end;
                        activity.rangeFrom.setText(MainActivity.formatRangeTime(start));
                        activity.rangeTo.setText(MainActivity.formatRangeTime(end));
                        View view2 = activity.timeline;
                        view2.invalidate();
                    }
                    // The summary is refreshed even for changes that are not from the user, using
                    // the values stored on the clip. Locale.US keeps the decimal point a dot.
                    TextView textView4 = activity.adjustLabel;
                    String formatDuration = IdGenerator.formatDuration(clip.sourceStartMs);
                    String formatDuration2 = IdGenerator.formatDuration(clip.sourceEndMs);
                    Object[] objArr = {Float.valueOf(clip.getSourceDuration() / 1000.0F)};
                    String format = String.format(Locale.US, "%.1f", Arrays.copyOf(objArr, objArr.length));
                    textView4.setText("Plays " + formatDuration + " – " + formatDuration2 + "  (" + format + "s of " + IdGenerator.formatDuration(durationMs) + ")");
                }
                return;
            }
            case 3: {
                TextView textView5 = activity.origVolLabel;
                textView5.setText("Volume  " + ((int) (100 * value)) + "%");
                // While muted, the slider moves the label but leaves originalVolume unchanged.
                // applyOriginalVolume runs in both cases.
                if (!activity.originalMuted) {
                    activity.originalVolume = value;
                }
                activity.applyOriginalVolume();
                return;
            }
            case 4: {
                TextView textView6 = activity.fadeInLabel;
                Object[] objArr2 = {Float.valueOf(value)};
                String format2 = String.format(Locale.US, "Fade in  %.1fs", Arrays.copyOf(objArr2, objArr2.length));
                textView6.setText(format2);
                if (!fromUser) {
                    return;
                }
                ArrayList audioClips = activity.audioClips;
                AudioClip clip = (AudioClip) CollectionsKt.getOrNull(audioClips, activity.selectedAudio);
                if (clip != null) {
                    // A fade may cover at most half of the clip.
                    clip.fadeInMs = Math.min((long) (value * 1000), clip.getSourceDuration() / 2);
                    View view3 = activity.timeline;
                    view3.invalidate();
                }
                return;
            }
            default: {
                TextView textView7 = activity.fadeOutLabel;
                Object[] objArr3 = {Float.valueOf(value)};
                String format3 = String.format(Locale.US, "Fade out  %.1fs", Arrays.copyOf(objArr3, objArr3.length));
                textView7.setText(format3);
                if (!fromUser) {
                    return;
                }
                ArrayList audioClips = activity.audioClips;
                AudioClip clip = (AudioClip) CollectionsKt.getOrNull(audioClips, activity.selectedAudio);
                if (clip != null) {
                    // The fade out is capped the same way, at half of the source duration.
                    clip.fadeOutMs = Math.min((long) (value * 1000), clip.getSourceDuration() / 2);
                    View view4 = activity.timeline;
                    view4.invalidate();
                }
                return;
            }
        }
    }
}
