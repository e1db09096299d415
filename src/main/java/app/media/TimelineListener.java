package app.media;

/** What the timeline reports to the editor that hosts it. */
public interface TimelineListener {

    /** The "+" of the video row (ADD) or of the overlay row (OVERLAY) was tapped. */
    void openPicker(AddTarget target);

    /** The "+" of the audio rows was tapped. */
    void pickAudio(boolean fromVideo);

    /** A video clip was tapped; -1 clears the selection. */
    void selectVideo(int index);

    /** An audio clip or overlay was tapped; -1 clears the selection. */
    void selectAudio(int index);

    /** The user scrolls (or flings) the timeline; positionMs is under the playhead. */
    void onTimelineScroll(long positionMs);

    /** Scrolling ended at positionMs. */
    void onTimelineScrollEnd(long positionMs);

    /** A trim handle of video clip index is at source time ms. */
    void onVideoTrim(int index, long ms);

    /** Audio clip index was trimmed (moved false) or moved (moved true). */
    void onAudioEdited(int index, boolean moved);

    /** A long press on audio clip index. */
    void onClipLongPressed(int index);

    /** A drag on the timeline started. */
    void onDragStarted();
}
