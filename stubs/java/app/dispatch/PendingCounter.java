// Stand-in: a library object with a pending-task counter (R8 moved it into app.dispatch).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package app.dispatch;

public final class PendingCounter {
    public int pendingCount;
}
