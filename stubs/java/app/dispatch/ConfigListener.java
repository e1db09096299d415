// Stand-in: media3 audio-capabilities listener, R8-moved into app.dispatch.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package app.dispatch;

public interface ConfigListener {
}
