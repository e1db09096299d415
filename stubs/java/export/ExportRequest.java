// Stand-in: media3-transformer Composition as handed to an export.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package export;

public final class ExportRequest {
}
