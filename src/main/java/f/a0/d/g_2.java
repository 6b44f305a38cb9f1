package f.a0.d;

/**
 * Marker parameter that tells a synthetic constructor apart from the one it delegates to. Never
 * instantiated; callers pass null.
 */
public final class g_2 {
    private g_2() {
    }
}
