// Stand-in: lifecycle-process ProcessLifecycleOwner (its private counters, flags and registry).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package lifecycle;

import androidx.lifecycle.LifecycleRegistry;

public final class ProcessLifecycleState {
    public int resumedCounter;
    public int startedCounter;
    public boolean pauseSent;
    public boolean stopSent;
    public LifecycleRegistry registry;
}
