// Stand-in: media3-exoplayer DefaultAnalyticsCollector merged event lambda.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package analytics;

public final class EventAction {
    public final int kind;

    public EventAction(int kind) {
        this.kind = kind;
    }
}
