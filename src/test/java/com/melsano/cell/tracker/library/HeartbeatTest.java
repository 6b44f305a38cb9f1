package com.melsano.cell.tracker.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.o;
import com.google.firebase.t.d_2;
import com.google.firebase.t.e_2;
import com.google.firebase.t.f_2;
import com.google.firebase.t.g_2;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The heartbeat code, built by its component from a container holding the Context. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private f_2 heartbeatInfo() {
        return d_2.b().c().a(new o() {
            @Override
            public <T> T a(Class<T> anInterface) {
                return anInterface.cast(context);
            }

            @Override
            public <T> Set<T> d(Class<T> anInterface) {
                assertEquals(e_2.class, anInterface);
                return Collections.emptySet();
            }
        });
    }

    @Test
    public void codeCombinesSdkAndGlobalHeartbeats() {
        f_2 info = heartbeatInfo();
        assertEquals(f_2.a.COMBINED, info.a("fire-a"));
        assertEquals(3, f_2.a.COMBINED.a());
        assertEquals(f_2.a.NONE, info.a("fire-a"));
        assertEquals(f_2.a.SDK, info.a("fire-b"));
    }

    @Test
    public void globalOnlyAndOncePerDay() {
        long now = System.currentTimeMillis();
        g_2 storage = g_2.a(context);
        assertTrue(storage.d("fire-c", now));
        assertEquals(f_2.a.GLOBAL, heartbeatInfo().a("fire-c"));

        long day = 24L * 60 * 60 * 1000;
        assertTrue(storage.d("fire-d", now));
        assertFalse(storage.d("fire-d", now + day - 1));
        assertTrue(storage.d("fire-d", now + day));
        assertFalse(storage.c(now + day - 1));
        assertTrue(storage.c(now + 2 * day));
    }
}
