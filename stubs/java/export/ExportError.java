// Stand-in: media3-transformer ExportException.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package export;

public final class ExportError extends Exception {
    public final int errorCode;

    private ExportError(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public static ExportError forOutput(Throwable cause, int errorCode) {
        return new ExportError(cause, errorCode);
    }

    public static ExportError forLoader(Throwable cause, int errorCode) {
        return new ExportError(cause, errorCode);
    }
}
