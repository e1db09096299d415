// Stand-in: media3-ui PlayerControlView progress-update scheduler.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package refresh;

public final class UpdateScheduler {
    public void update(boolean force) {
    }
}
