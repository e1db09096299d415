// Stand-in: a material timepicker view's private layout-update runnable target (renamed "e").
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package com.google.android.material.timepicker;

public final class e {
    public void f() {
    }
}
