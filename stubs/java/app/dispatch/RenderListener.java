// Stand-in: media3 video/renderer listener, R8-moved into app.dispatch.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package app.dispatch;

public interface RenderListener {
    void onFormatChanged(FormatUpdate update);

    void onStarted();

    void onStopped();
}
