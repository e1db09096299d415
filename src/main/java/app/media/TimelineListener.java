package app.media;

/** What the timeline reports to the editor that hosts it. */
public interface TimelineListener {
}
