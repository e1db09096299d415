// Stand-in: androidx.activity FullyDrawnReporter (its private report runnable).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package drawing;

public final class DrawReporter {
    public static void flush(DrawReporter reporter) {
    }
}
