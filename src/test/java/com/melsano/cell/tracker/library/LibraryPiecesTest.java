/*
 * Runs on the plain JVM with no runner and pins the behaviour of small helper types the app
 * carries. Each test fixes the exact equality, hash, text and failure results the code is expected
 * to keep, so a change that alters any of them shows up here.
 */
package com.melsano.cell.tracker.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.internal.InternalTokenResult;

import java.io.IOException;

import org.junit.Test;

/** The library pieces kept in the project, on the plain JVM. */
public class LibraryPiecesTest {

    @Test
    public void lazyValueIsComputedOnceAndRetriedAfterAThrow() {
        // A one-element array lets the lambda count its calls: the first call throws, the second
        // returns "value2".
        int[] calls = {0};
        kotlin.Lazy<String> lazy = f.j.a(() -> {
            if (++calls[0] == 1) {
                throw new IllegalStateException("first");
            }
            return "value" + calls[0];
        });
        // The test expects a fixed text before any value exists and the first throw passed
        // straight through with nothing kept. After that, one stored value must be served without
        // a third call, so calls ends at 2.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("value2", lazy.getValue());
        assertEquals("value2", lazy.getValue());
        assertEquals(2, calls[0]);
        assertEquals("value2", lazy.toString());
    }

    @Test
    public void pairComparesBothComponents() {
        f.n<String, Integer> pair = new f.n<>("a", 1);
        assertEquals(new f.n<>("a", 1), pair);
        assertNotEquals(new f.n<>("a", 2), pair);
        assertEquals(new f.n<>(null, null), new f.n<>(null, null));
        // The expected hash is 31 times the first hash plus the second: 97 * 31 + 1 = 3008.
        assertEquals("a".hashCode() * 31 + 1, pair.hashCode());
        assertEquals("(a, 1)", pair.toString());
    }

    @Test
    public void resultHoldsSuccessOrFailure() throws Throwable {
        Object success = f.o.a("done");
        assertTrue(f.o.d(success));
        assertNull(f.o.b(success));
        f.p.b(success);

        IOException error = new IOException("io");
        Object failure = f.p.a(error);
        assertTrue(f.o.c(failure));
        assertFalse(f.o.d(failure));
        assertSame(error, f.o.b(failure));
        // The failure's text must name the exception, and the throwing call below must rethrow
        // that very instance, not a wrapper.
        assertEquals("Failure(java.io.IOException: io)", failure.toString());
        assertSame(error, assertThrows(IOException.class, () -> f.p.b(failure)));
    }

    @Test
    public void versionPacksChecksRangeAndOrders() {
        assertEquals("1.4.20", com.google.firebase.platforminfo.KotlinDetector.detectVersion());
        // The expected hash packs major, minor and patch one byte each: 1 * 65536 + 4 * 256 + 20 =
        // 66580. The orderings below agree with comparing such packed numbers: 66580 < 66816 for
        // 1.5.0, and 131072 > 131071 for 1.255.255.
        assertEquals(65536 + 4 * 256 + 20, new f.g_2(1, 4, 20).hashCode());
        assertEquals(new f.g_2(255, 255, 255), new f.g_2(255, 255, 255));
        // Each part must lie in 0..255, so 256 and -1 must throw.
        assertThrows(IllegalArgumentException.class, () -> new f.g_2(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new f.g_2(1, -1, 0));
        assertTrue(new f.g_2(1, 4, 20).compareTo(new f.g_2(1, 5, 0)) < 0);
        assertTrue(new f.g_2(2, 0, 0).compareTo(new f.g_2(1, 255, 255)) > 0);
    }

    @Test
    public void tokenWrapperEqualsByToken() {
        InternalTokenResult token = new InternalTokenResult("t1");
        assertEquals(new InternalTokenResult("t1"), token);
        assertEquals(new InternalTokenResult("t1").hashCode(), token.hashCode());
        assertNotEquals(new InternalTokenResult("t2"), token);
        // A plain string with the same text, and null, must not equal the wrapper, while two
        // wrappers holding null are equal.
        assertNotEquals("t1", token);
        assertEquals(new InternalTokenResult(null), new InternalTokenResult(null));
        assertNotEquals(new InternalTokenResult(null), null);
    }

}
