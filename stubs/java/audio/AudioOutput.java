// Stand-in: media3-exoplayer DefaultAudioSink idle watchdog (idle time and owning renderer).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package audio;

public final class AudioOutput {
    public long idleTime;
    public Host host;

    public static final class Host {
        public Object target;
    }
}
