// Stand-in: media3-transformer EditedMediaItem.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package export;

public final class MediaEntry {
}
