// Stand-in: media3-transformer value holder (listener / factory references).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package common;

public final class Holder {
    public Object value;
}
