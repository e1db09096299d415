// Stand-in: media3-transformer MuxerWrapper (its abort watchdog state).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package export;

public final class OutputWriter {
    public boolean aborted;
    public common.Holder listener;
    public long timeoutMs;

    public OutputWriter(String outputPath, common.Holder writerFactory, common.Holder listener, int mode, Object format, long timeoutMs) {
        this.listener = listener;
        this.timeoutMs = timeoutMs;
    }
}
