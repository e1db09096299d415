// Stand-in: the non-public members of androidx.dynamicanimation SpringForce (mFinalPosition,
// mValueThreshold, mVelocityThreshold, updateValues) used by the merged frame loop
// (FrameUpdater case 0).
package spring;

public class SpringForceState {
    public double finalPosition;
    public double valueThreshold;
    public double velocityThreshold;

    public MassState updateValues(double value, double velocity, long deltaMs) {
        return new MassState();
    }
}
