// Stand-in: media3-exoplayer DefaultAnalyticsCollector.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package analytics;

public final class EventCollector {
    public media.PlaybackSource player;
    public tracking.PeriodQueueTracker queueTracker;
    public Listeners listeners;

    public Object currentEventTime() {
        return null;
    }

    public void sendEvent(Object eventTime, int eventFlag, EventAction action) {
    }

    public void onPeriodEvent(Integer windowIndex, source.PeriodId periodId, source.LoadInfo loadInfo) {
    }

    public static final class Listeners {
        public void release() {
        }
    }
}
