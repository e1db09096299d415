// Stand-in: media3 ListenerSet.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package util;

public final class EventDispatcher {
    public void queueEvent(int eventFlag, Object event) {
    }

    public void flushEvents() {
    }
}
