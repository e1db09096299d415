// Stand-in: media3-effect end-of-stream runnable state.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package pipeline;

public final class EndSignal {
    public Object owner;
    public Object payload;
}
