// Stand-in: material's internal CheckableGroup (checkInternal a, uncheckInternal e, onCheckedStateChanged d,
// selectionRequired e), as app/media/ToggleCheckListener's default kind calls it. Never reached by the app.
package Q1;

public class a_2 {
    public boolean e;

    public boolean a(Object checkable) {
        return false;
    }

    public boolean e(Object checkable, boolean selectionRequired) {
        return false;
    }

    public void d() {
    }
}
