// Stand-in: media3-effect DefaultVideoFrameProcessor.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package effects;

public final class FrameProcessor {
    public TaskQueue taskQueue;

    public static final class TaskQueue {
        public void submit(ProcessorTask task, boolean highPriority) {
        }
    }
}
