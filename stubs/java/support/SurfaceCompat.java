// Stand-in: media3-ui SurfaceSyncGroupCompatV34.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package support;

import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

public final class SurfaceCompat {
    private SurfaceCompat() {}

    public static void applyTransaction(AttachedSurfaceControl root, SurfaceControl.Transaction transaction) {
        root.applyTransactionOnDraw(transaction);
    }
}
