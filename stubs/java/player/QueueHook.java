// Stand-in: media3-exoplayer DefaultAnalyticsCollector queue-update hook.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package player;

public final class QueueHook {
    public analytics.EventCollector collector;
}
