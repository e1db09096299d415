// Stand-in: androidx.activity ComponentActivity.ReportFullyDrawnExecutorImpl.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package drawing;

public final class DrawExecutor {
    public Runnable pendingRunnable;
}
