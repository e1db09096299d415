// Stand-in: a material timepicker view's private layout-update runnable target (RadialViewGroup).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package timepicker;

public final class RadialLayout {
    public void updateLayoutParams() {
    }
}
