// Stand-in: media3-transformer ExportResult.Builder.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package util;

public final class ResultBuilder {
    public int status;
    public Object listBuilder;

    public void reset() {
    }
}
