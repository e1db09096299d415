// Stand-in: the non-public members of androidx.dynamicanimation SpringForce (mFinalPosition i,
// mValueThreshold d, mVelocityThreshold e, updateValues a) used by the merged frame loop
// (FrameUpdater case 0).
package X;

import I1.g_2;

public class e {
    public double i;
    public double d;
    public double e;

    public g_2 a(double value, double velocity, long deltaMs) {
        return new g_2();
    }
}
