/*
 * Builds a q lazy from a non-null initializer; mask 2 discards the lock argument, so q locks on
 * itself.
 */
package f;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

class k {
    public static <T> Lazy<T> a(Function0<? extends T> initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new q<>(initializer, null, 2, null);
    }
}
