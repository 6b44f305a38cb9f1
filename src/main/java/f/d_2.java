package f;

import java.io.Serializable;

/**
 * Holds a value that is already computed. toString prints "null" for a null value.
 */
public final class d_2<T> implements i_2<T>, Serializable {
    private final T q;

    public d_2(T value) {
        this.q = value;
    }

    @Override // f.i_2
    public T getValue() {
        return this.q;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
