// Stand-in: media3 Player, as the analytics tracker reads its timeline.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package player;

public interface PlaybackEngine {
    Object currentTimeline();
}
