/*
 * Encodes an outcome as a plain Object. A success is the value itself, which a returns unchanged,
 * while a failure is a b_2 wrapping the throwable. b, c and d inspect such an Object and return,
 * in turn, the throwable or null, whether it failed, and whether it succeeded.
 */
package f;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class o<T> implements Serializable {
    public static final a q = new a(null);

    public static final class a {
        private a() {
        }

        public a(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class b_2 implements Serializable {
        public final Throwable q;

        public b_2(Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.q = exception;
        }

        @Override
        public boolean equals(Object other) {
            return (other instanceof b_2) && Intrinsics.areEqual(this.q, ((b_2) other).q);
        }

        @Override
        public int hashCode() {
            return this.q.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + this.q + ')';
        }
    }

    public static Object a(Object value) {
        return value;
    }

    public static final Throwable b(Object result) {
        if (result instanceof b_2) {
            return ((b_2) result).q;
        }
        return null;
    }

    public static final boolean c(Object result) {
        return result instanceof b_2;
    }

    /**
     * Any non-b_2 object, null included, counts as success, so a successful value that is itself a
     * b_2 reads as a failure.
     */
    public static final boolean d(Object result) {
        return !(result instanceof b_2);
    }
}
