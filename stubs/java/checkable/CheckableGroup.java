// Stand-in: material's internal CheckableGroup (checkInternal, uncheckInternal, onCheckedStateChanged,
// selectionRequired), as app/media/ToggleCheckListener's default kind calls it. Never reached by the app.
package checkable;

public class CheckableGroup {
    public boolean selectionRequired;

    public boolean checkInternal(Object checkable) {
        return false;
    }

    public boolean uncheckInternal(Object checkable, boolean selectionRequired) {
        return false;
    }

    public void onCheckedStateChanged() {
    }
}
