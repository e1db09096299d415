// Stand-in: the non-public state of androidx.dynamicanimation SpringAnimation (DynamicAnimation's
// mVelocity, mValue, mStartValueIsSet, mRunning, mLastFrameTime, mEndListeners, mSpring,
// mPendingPosition, mEndRequested and setPropertyValue) that the merged frame loop (FrameUpdater
// case 0) steps. Nothing in the app creates one.
package spring;

import java.util.ArrayList;

public class SpringAnimationState {
    public float velocity;
    public float value;
    public boolean startValueIsSet;
    public boolean running;
    public long lastFrameTime;
    public final ArrayList endListeners = new ArrayList();
    public SpringForceState spring;
    public float pendingPosition = Float.MAX_VALUE;
    public boolean endRequested;

    public void setPropertyValue(float value) {
    }
}
