package app.timeline;

public final class MediaSessionBridge extends android.support.v4.media.session.b_2 {
}
