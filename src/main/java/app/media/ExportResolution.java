/*
 * Export targets, each keyed by output pixel height. AUDIO has height 0 and is the only value for
 * which isAudio returns true.
 */
package app.media;

public enum ExportResolution {
    P1080(1080),
    P1440(1440),
    P2160(2160),
    P720(720),
    AUDIO(0);

    public final int pixelHeight;

    ExportResolution(int pixelHeight) {
        this.pixelHeight = pixelHeight;
    }

    public final boolean isAudio() {
        return this == AUDIO;
    }
}
