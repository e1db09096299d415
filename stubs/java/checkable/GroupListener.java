// Stand-in: material's merged listener lambda that holds its CheckableGroup, as
// app/media/ToggleCheckListener's default kind reads it. Never reached by the app.
package checkable;

public class GroupListener {
    public Object group;
}
