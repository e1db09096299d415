// Stand-in: material SideSheetBehavior.StateSettlingTracker and the private parts of SideSheetBehavior it reads.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package support;

import androidx.customview.widget.ViewDragHelper;

public final class SettleTracker {
    public boolean pending;
    public Object behavior;
    public int targetState;

    public void settleTo(int state) {
    }

    /** SideSheetBehavior's private viewDragHelper, state and setStateInternal. */
    public static final class Behavior {
        public ViewDragHelper viewDragHelper;
        public int state;

        public void setStateInternal(int state) {
        }
    }
}
