/*
 * Immutable pair of two values, either of which may be null; a and c both return the first, and b
 * and d both return the second. Equality compares both parts null-safely through
 * Intrinsics.areEqual.
 */
package f;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class n<A, B> implements Serializable {
    private final A q;
    private final B r;

    public n(A first, B second) {
        this.q = first;
        this.r = second;
    }

    public final A a() {
        return this.q;
    }

    public final B b() {
        return this.r;
    }

    public final A c() {
        return this.q;
    }

    public final B d() {
        return this.r;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof n) {
                n pair = (n) other;
                if (Intrinsics.areEqual(this.q, pair.q) && Intrinsics.areEqual(this.r, pair.r)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        A first = this.q;
        int small = 0;
        // Null parts count as 0: for (1, 2) the hash is 1 * 31 + 2 = 33, and for (null, 2) it is
        // 2.
        int hashCode = (first != null ? first.hashCode() : 0) * 31;
        B second = this.r;
        if (second != null) {
            small = second.hashCode();
        }
        return hashCode + small;
    }

    @Override
    public String toString() {
        // Prints as (1, 2), with a null part shown as null.
        return "(" + this.q + ", " + this.r + ")";
    }
}
