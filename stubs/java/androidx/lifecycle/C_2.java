// Stand-in: lifecycle-process ProcessLifecycleOwner (its private counters, flags and registry).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package androidx.lifecycle;

public final class C_2 {
    public int l;
    public int f;
    public boolean m;
    public boolean n;
    public LifecycleRegistry p;
}
