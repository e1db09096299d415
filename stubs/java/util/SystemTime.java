// Stand-in: media3 Clock.DEFAULT.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package util;

public final class SystemTime {
    public static final Object DEFAULT = new Object();

    private SystemTime() {}
}
