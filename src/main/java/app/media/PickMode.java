/*
 * Lists the media sources to pick from; MainUiUpdater maps each constant's ordinal to a picker.
 */
package app.media;

public enum PickMode {
    ADD,
    OVERLAY,
    AUDIO;

    PickMode() {
    }
}
