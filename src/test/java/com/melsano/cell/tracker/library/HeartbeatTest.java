/*
 * Builds the heartbeat code the way the Firebase component runtime does, registering the
 * application Context as a component so the heartbeat component can be constructed from it. It
 * then checks the codes returned for different SDK names against the once-per-day rules of the
 * heartbeat storage. The second test marks times through HeartBeatInfoStorage.getInstance(context)
 * and expects a newly built runtime to see them.
 */
package com.melsano.cell.tracker.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfoStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The heartbeat code, built by its component from a container holding the Context. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private HeartBeatInfo heartbeatInfo() {
        // Runnable::run as the executor runs any work the components hand off on the calling
        // thread.
        return ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(context, Context.class))
                .addComponent(DefaultHeartBeatInfo.component())
                .build()
                .get(HeartBeatInfo.class);
    }

    @Test
    public void codeCombinesSdkAndGlobalHeartbeats() {
        HeartBeatInfo info = heartbeatInfo();
        // A first request for an unseen name, with no global heartbeat sent yet, gets both
        // (COMBINED, code 3). A repeat the same day gets NONE, and a new name then gets only SDK.
        assertEquals(HeartBeatInfo.HeartBeat.COMBINED, info.getHeartBeatCode("fire-a"));
        assertEquals(3, HeartBeatInfo.HeartBeat.COMBINED.getCode());
        assertEquals(HeartBeatInfo.HeartBeat.NONE, info.getHeartBeatCode("fire-a"));
        assertEquals(HeartBeatInfo.HeartBeat.SDK, info.getHeartBeatCode("fire-b"));
    }

    @Test
    public void globalOnlyAndOncePerDay() {
        long now = System.currentTimeMillis();
        HeartBeatInfoStorage storage = HeartBeatInfoStorage.getInstance(context);
        // Marking fire-c's SDK heartbeat as sent leaves only the global one to report.
        assertTrue(storage.shouldSendSdkHeartBeat("fire-c", now));
        assertEquals(HeartBeatInfo.HeartBeat.GLOBAL, heartbeatInfo().getHeartBeatCode("fire-c"));

        // Both rules use a day of 86,400,000 ms: at now + day - 1 fire-d is refused, at now + day
        // it is allowed again. The global heartbeat, recorded by the code request above, is
        // allowed again at now + 2 * day.
        long day = 24L * 60 * 60 * 1000;
        assertTrue(storage.shouldSendSdkHeartBeat("fire-d", now));
        assertFalse(storage.shouldSendSdkHeartBeat("fire-d", now + day - 1));
        assertTrue(storage.shouldSendSdkHeartBeat("fire-d", now + day));
        assertFalse(storage.shouldSendGlobalHeartBeat(now + day - 1));
        assertTrue(storage.shouldSendGlobalHeartBeat(now + 2 * day));
    }
}
