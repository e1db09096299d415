// Stand-in: material's internal MaterialCheckable.OnCheckedChangeListener, as the merged copy of Chip's
// checked-change code in app/media/ToggleCheckListener (default kind) names it. Never reached by the app.
package Q1;

public interface g_2 {
}
