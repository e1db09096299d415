package app.media;

/** Offered output heights in pixels; ORIGINAL carries 0. */
public enum Resolution {
    P1080(1080),
    P1440(1440),
    P2160(2160),
    /**
     * Zero marks ORIGINAL rather than a size, so it is not a usable pixel height.
     */
    ORIGINAL(0);

    public final int height;

    private Resolution(int height) {
        this.height = height;
    }
}
