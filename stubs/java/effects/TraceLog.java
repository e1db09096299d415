// Stand-in: media3-effect DebugTraceUtil.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package effects;

import java.util.LinkedHashMap;

public final class TraceLog {
    public static final LinkedHashMap EVENTS = new LinkedHashMap();

    private TraceLog() {}
}
