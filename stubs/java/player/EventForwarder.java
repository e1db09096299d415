// Stand-in: media3-exoplayer MediaSourceEventListener forwarder (its owner's analytics collector).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package player;

public final class EventForwarder {
    public Owner owner;

    public static final class Owner {
        public Object analytics;
    }
}
