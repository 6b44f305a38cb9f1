package f;

import java.io.Serializable;

/**
 * Runs the initializer at most once under the lock and caches the result.
 */
final class q<T> implements i_2<T>, Serializable {
    private f.a0.c.a<? extends T> q;
    private volatile Object r;
    private final Object s_2;

    public q(f.a0.c.a initializer, Object lock, int mask, f.a0.d.g_2 marker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public q(f.a0.c.a<? extends T> initializer, Object lock) {
        f.a0.d.l.e(initializer, "initializer");
        this.q = initializer;
        this.r = s.a;
        // With no lock given, synchronization is on this object.
        this.s_2 = lock == null ? this : lock;
    }

    /**
     * Serializing forces initialization and writes only the computed value, as a d_2.
     */
    private final Object writeReplace() {
        return new d_2<>(getValue());
    }

    public boolean a() {
        return this.r != s.a;
    }

    @Override // f.i_2
    public T getValue() {
        Object current = this.r;
        s uninitialized = s.a;
        // Fast path reads the volatile field once without locking. The value is re-checked inside
        // the lock because another thread may have finished first.
        if (current != uninitialized) {
            return (T) current;
        }
        Object result;
        synchronized (this.s_2) {
            result = this.r;
            if (result == uninitialized) {
                f.a0.c.a<? extends T> initializer = this.q;
                f.a0.d.l.c(initializer);
                // If invoke throws, nothing is stored and the initializer is kept, so the next
                // getValue tries again.
                result = initializer.invoke();
                this.r = result;
                // The initializer is dropped after use so whatever it references can be released.
                this.q = null;
            }
        }
        return (T) result;
    }

    @Override
    public String toString() {
        // Does not force initialization.
        return a() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
