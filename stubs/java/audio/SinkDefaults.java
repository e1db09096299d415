// Stand-in: media3-exoplayer DefaultAudioSink.Builder defaults.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package audio;

public final class SinkDefaults {
    public static final Object DEFAULT_HANDLER = new Object();
    public static final Object DEFAULT_POLICY = new Object();

    private SinkDefaults() {}
}
