package app.media;

/** What a SlipView reports while its window is dragged. */
public interface SlipListener {

    /** The window now starts at startMs of the source. */
    void onStartChanged(long startMs);
}
