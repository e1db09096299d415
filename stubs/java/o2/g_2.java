package o2;

import kotlin.Unit;

/** Stand-in: the short name under which the first commit reads kotlin.Unit.INSTANCE (about 100 lines). */
public final class g_2 {
    private g_2() {}

    public static final Unit c = Unit.INSTANCE;
}
