// Stand-in: androidx.dynamicanimation DynamicAnimation.MassState (package-private value and
// velocity), as returned by the SpringForce stand-in SpringForceState.
package spring;

public class MassState {
    public float value;
    public float velocity;
}
