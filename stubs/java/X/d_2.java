// Stand-in: the non-public state of androidx.dynamicanimation SpringAnimation (DynamicAnimation's
// mVelocity a, mValue b, mStartValueIsSet c, mRunning f, mLastFrameTime g, mEndListeners i, mSpring k,
// mPendingPosition l, mEndRequested m, setPropertyValue a(float)) that the merged frame loop
// (FrameUpdater case 0) steps. Nothing in the app creates one.
package X;

import java.util.ArrayList;

public class d_2 {
    public float a;
    public float b;
    public boolean c;
    public boolean f;
    public long g;
    public final ArrayList i = new ArrayList();
    public e k;
    public float l = Float.MAX_VALUE;
    public boolean m;

    public void a(float value) {
    }
}
