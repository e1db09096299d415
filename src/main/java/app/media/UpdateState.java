package app.media;

/** State of the app self-update. UiUpdateTask switches on the ordinals, so the order stays. */
public enum UpdateState {
    IDLE,
    DOWNLOADING,
    READY,
    FAILED
}
