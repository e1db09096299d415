// Stand-in: media3 Player, as DefaultAnalyticsCollector holds it.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package media;

public interface PlaybackSource {
}
