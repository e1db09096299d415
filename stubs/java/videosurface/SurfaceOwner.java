// Stand-in: media3-exoplayer PlaceholderSurface / video-surface holder (its surface, texture and listeners).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package videosurface;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SurfaceOwner {
    public Surface surface;
    public SurfaceTexture surfaceTexture;
    public CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
}
