// Stand-in: material ClearTextEndIconDelegate.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package endicon;

public final class ClearIconDelegate {
    public void animateIcon(boolean show) {
    }
}
