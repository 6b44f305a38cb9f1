package f;

public final class j extends l {
    /**
     * Delegates to k.a, which locks on the lazy value itself.
     */
    public static <T> i_2<T> a(f.a0.c.a<? extends T> initializer) {
        return k.a(initializer);
    }
}
