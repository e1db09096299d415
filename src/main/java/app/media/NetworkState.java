/*
 * Two connectivity states, online and offline, with no extra data.
 */
package app.media;

public enum NetworkState {
    ONLINE,
    OFFLINE;

    NetworkState() {
    }
}
