// Stand-in: android.window.SurfaceSyncGroup factory used by media3-ui.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package effects;

import android.window.SurfaceSyncGroup;

public final class SyncGroups {
    private SyncGroups() {}

    public static SurfaceSyncGroup create() {
        return new SurfaceSyncGroup("media3");
    }
}
