// Stand-in: material's merged listener lambda that holds its CheckableGroup in l, as
// app/media/ToggleCheckListener's default kind reads it. Never reached by the app.
package A;

public class a_2 implements Q1.g_2 {
    public Object l;
}
