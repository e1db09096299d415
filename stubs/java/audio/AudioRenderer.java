// Stand-in: media3-exoplayer MediaCodecAudioRenderer (its reset flag).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package audio;

public final class AudioRenderer {
    public boolean needsReset;
}
