// Stand-in: media3-exoplayer DefaultAnalyticsCollector.MediaPeriodQueueTracker.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package tracking;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.collect.ImmutableList;

public final class PeriodQueueTracker {
    public Object queue;
    public Object headPeriod;
    public Object currentPeriod;
    public Object activePeriod;
    public Object period;

    public static MediaSource.MediaPeriodId findActivePeriod(Player player, ImmutableList queue, MediaSource.MediaPeriodId headPeriod, Timeline.Period period) {
        return null;
    }

    public void updateTimelines(Object timeline) {
    }
}
