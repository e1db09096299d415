// Stand-in: media3-ui view refresh runnable target.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package refresh;

public final class Refresher {
    public void refresh() {
    }
}
