// Stand-in: androidx.customview ViewDragHelper as SideSheetBehavior holds it.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package drag;

public final class DragHelper {
    public boolean continueSettling() {
        return false;
    }
}
