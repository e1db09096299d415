// Stand-in: media3-exoplayer DefaultAnalyticsCollector.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package analytics;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaSource;

public final class EventCollector {
    public Player player;
    public tracking.PeriodQueueTracker queueTracker;
    public Listeners listeners;

    public Object currentEventTime() {
        return null;
    }

    public void sendEvent(Object eventTime, int eventFlag, EventAction action) {
    }

    public void onPeriodEvent(Integer windowIndex, MediaSource.MediaPeriodId periodId, LoadEventInfo loadInfo) {
    }

    public static final class Listeners {
        public void release() {
        }
    }
}
