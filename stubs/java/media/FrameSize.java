// Stand-in: media3 VideoSize / decoder frame size.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package media;

public final class FrameSize {
}
