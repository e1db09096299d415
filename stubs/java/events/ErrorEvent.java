// Stand-in: media3-transformer merged error event lambda.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package events;

public final class ErrorEvent {
    public ErrorEvent(export.ExportSession session, export.ExportError error, int kind) {
    }
}
