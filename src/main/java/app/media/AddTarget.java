package app.media;

/**
 * Where picked media goes: ADD appends clips to the main row, OVERLAY adds a picture-in-picture
 * layer and AUDIO uses the sound of a picked video as an audio layer.
 */
public enum AddTarget {
    ADD,
    OVERLAY,
    AUDIO
}
