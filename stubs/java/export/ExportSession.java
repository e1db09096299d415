// Stand-in: media3-transformer Transformer (its export state).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package export;

public final class ExportSession {
    public int state;
    public Object pendingRequest;
    public ActivationManager activeExport;
    public util.ResultBuilder resultBuilder;
    public ExportRequest request;
    public String outputPath;
    public long timeoutMs;
    public common.Holder writerFactory;
    public common.Holder callback;
    public util.EventDispatcher eventDispatcher;

    public void startExport(ExportRequest request, OutputWriter writer, common.Holder callback, long startPositionMs) {
    }
}
