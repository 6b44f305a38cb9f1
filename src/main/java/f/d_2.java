/*
 * Lazy holder whose value is fixed at construction, so isInitialized is always true and getValue
 * never computes anything. When q is serialized, its writeReplace produces one of these.
 */
package f;

import java.io.Serializable;

import kotlin.Lazy;

public final class d_2<T> implements Lazy<T>, Serializable {
    private final T q;

    public d_2(T value) {
        this.q = value;
    }

    @Override // kotlin.Lazy
    public T getValue() {
        return this.q;
    }

    @Override // kotlin.Lazy
    public boolean isInitialized() {
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
