package app.media;

/**
 * The app's shared helpers, called from the home screen, the editor and the background jobs. The
 * callers also name this class MediaUtils and MediaTools: they are pointed here.
 */
public final class MediaHelper {
    private MediaHelper() {}

    // ---- Home, licence, update, work service ---------------------------------------------------

    // ---- Projects: load and save --------------------------------------------------------------

    // ---- Link downloads, cookies, sign-in -----------------------------------------------------

    // ---- Vocal jobs ---------------------------------------------------------------------------

    // ---- Editor: import, playback, export -----------------------------------------------------
}
