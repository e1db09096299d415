// Stand-in: media3-transformer deferred task.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package export;

public final class DeferredAction {
    public void perform() {
    }
}
