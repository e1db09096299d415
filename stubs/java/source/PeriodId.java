// Stand-in: media3 MediaSource.MediaPeriodId.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package source;

public final class PeriodId {
}
