// Stand-in: media3-exoplayer AudioCapabilities.DEFAULT_AUDIO_CAPABILITIES.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package audio;

public final class OutputCapabilities {
    public static final Object DEFAULT = new Object();

    private OutputCapabilities() {}
}
