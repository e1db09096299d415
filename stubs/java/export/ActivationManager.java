// Stand-in: media3-transformer TransformerInternal (its handler, encoder names and listener).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package export;

public final class ActivationManager {
    public util.HandlerWrapper handler;
    public app.dispatch.EncoderNames encoderNames;
    public common.Holder listener;

    public void checkAlive() {
    }
}
