// Stand-in: media3-transformer Transformer (its export state).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package export;

import androidx.media3.transformer.Composition;

public final class ExportSession {
    public int state;
    public Object pendingRequest;
    public ActivationManager activeExport;
    public util.ResultBuilder resultBuilder;
    public Composition request;
    public String outputPath;
    public long timeoutMs;
    public common.Holder writerFactory;
    public common.Holder callback;
    public util.EventDispatcher eventDispatcher;

    public void startExport(Composition request, OutputWriter writer, common.Holder callback, long startPositionMs) {
    }
}
