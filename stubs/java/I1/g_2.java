// Stand-in: androidx.dynamicanimation DynamicAnimation.MassState (package-private value a and
// velocity b), as returned by the SpringForce stand-in X.e.
package I1;

public class g_2 {
    public float a;
    public float b;
}
