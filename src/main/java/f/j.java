/*
 * Creates a synchronized lazy value by handing the initializer to k.a.
 */
package f;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public final class j extends l {
    public static <T> Lazy<T> a(Function0<? extends T> initializer) {
        return k.a(initializer);
    }
}
