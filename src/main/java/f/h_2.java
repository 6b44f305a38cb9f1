package f;

/**
 * Gives the version these pieces were taken from.
 */
class h_2 {
    public static final g_2 a() {
        return new g_2(1, 4, 20);
    }
}
