// Stand-in: media3-exoplayer DefaultAnalyticsCollector.MediaPeriodQueueTracker.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package tracking;

import com.google.common.collect.ImmutableList;

public final class PeriodQueueTracker {
    public Object queue;
    public Object headPeriod;
    public Object currentPeriod;
    public Object activePeriod;
    public Object period;

    public static source.PeriodId findActivePeriod(media.PlaybackSource player, ImmutableList queue, source.PeriodId headPeriod, media.TimelinePeriod period) {
        return null;
    }

    public void updateTimelines(Object timeline) {
    }
}
