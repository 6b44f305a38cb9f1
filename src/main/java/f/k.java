package f;

class k {
    public static <T> i_2<T> a(f.a0.c.a<? extends T> initializer) {
        f.a0.d.l.e(initializer, "initializer");
        // Mask bit 2 drops the lock argument, so the lazy value synchronizes on itself.
        return new q<>(initializer, null, 2, null);
    }
}
