// Stand-in: media3-effect merged video-frame-processing task lambda.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package effects;

public final class ProcessorTask {
    public ProcessorTask(FrameProcessor processor, int kind) {
    }
}
