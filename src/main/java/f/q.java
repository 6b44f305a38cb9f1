/*
 * Computes a lazy value once, across threads, by double-checked locking. The volatile r holds
 * either the result or the UNINITIALIZED_VALUE sentinel, and getValue takes the s_2 lock only
 * while r is still the sentinel; that lock is the given object or, if none, this.
 */
package f;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class q<T> implements Lazy<T>, Serializable {
    private Function0<? extends T> q;
    private volatile Object r;
    private final Object s_2;

    public q(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public q(Function0<? extends T> initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.q = initializer;
        this.r = UNINITIALIZED_VALUE.INSTANCE;
        this.s_2 = lock == null ? this : lock;
    }

    /**
     * Serialization forces the value and writes a d_2 in its place, so the initializer itself is
     * never serialized.
     */
    private final Object writeReplace() {
        return new d_2<>(getValue());
    }

    @Override // kotlin.Lazy
    public boolean isInitialized() {
        return this.r != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override // kotlin.Lazy
    public T getValue() {
        Object current = this.r;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (current != uninitialized) {
            return (T) current;
        }
        Object result;
        synchronized (this.s_2) {
            // Re-read under the lock, because another thread may have stored the result while this
            // one waited.
            result = this.r;
            if (result == uninitialized) {
                Function0<? extends T> initializer = this.q;
                Intrinsics.checkNotNull(initializer);
                result = initializer.invoke();
                this.r = result;
                // Dropping the initializer frees what it captures. If invoke throws, r stays the
                // sentinel and q is kept, so the next call tries again.
                this.q = null;
            }
        }
        return (T) result;
    }

    @Override
    public String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
