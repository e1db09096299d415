// Stand-in: media3 ConditionVariable-like countdown latch.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package sync;

public final class CountdownGate {
    public final Object lock = new Object();
    public boolean released;
    public long remaining;
    public Throwable failure;

    public void finish() {
    }
}
