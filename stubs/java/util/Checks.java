// Stand-in: media3 Assertions.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package util;

public final class Checks {
    private Checks() {}

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkState(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }
}
