/*
 * Builds o failure outcomes; b throws the stored throwable for a failure and returns normally for
 * a success.
 */
package f;

import kotlin.jvm.internal.Intrinsics;

public final class p {
    public static final Object a(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new o.b_2(exception);
    }

    public static final void b(Object result) {
        try {
            if (result instanceof o.b_2) {
                throw ((o.b_2) result).q;
            }
        } catch (Throwable thrown) {
            // The erased cast in rethrow lets checked exceptions escape a method that has no
            // throws clause, without wrapping them.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
