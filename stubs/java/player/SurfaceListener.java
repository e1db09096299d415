// Stand-in: media3-exoplayer listener entry that holds the player rendering into a surface.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package player;

import android.view.Surface;

public final class SurfaceListener {
    public Output player;

    public interface Output {
        void setOutputSurface(Surface surface);
    }
}
