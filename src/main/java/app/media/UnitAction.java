package app.media;

/** Callback that does nothing. */
public final class UnitAction implements A2.a_2 {
    /**
     * Returns the same o2.g_2.c value on each call, with no other effect.
     */
    @Override
    public final Object a() {
        return o2.g_2.c;
    }
}
