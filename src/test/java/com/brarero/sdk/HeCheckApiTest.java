/*
 * Tests of the HeCheckApi singleton driven as an SDK caller would, with Caller recording each
 * state and result it is given. Without a connected tester, power-on only reports failure. With
 * one, power-on yields ONU results first, then a measurement on request, then power-off stops
 * further results. A power-off right after power-on must end the check without the timeout state,
 * even after six minutes of looper time.
 */
package com.brarero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.TesterStandIn;

/** HeCheckApi as a caller of the SDK uses it, against the tester stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTesterDevice.class)
public class HeCheckApiTest {

    @After
    public void closeLink() {
        TesterHost.closeLink();
    }

    /**
     * Both lists are synchronized because the test reads them inside waitFor while callbacks add
     * to them.
     */
    static class Caller extends HeCheckApi.HeCheckResultCallback {
        final List<Object> results = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> states = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onRevHeCheckResult(int state, Object result) {
            results.add(result);
        }

        @Override
        public void onRevState(int state, String msg) {
            states.add(state);
        }

        /**
         * Copies only the HeCheckInfoResult entries; the lock is held because iterating a
         * synchronized list is not guarded by the list itself.
         */
        List<HeCheckApi.HeCheckInfoResult> infos() {
            List<HeCheckApi.HeCheckInfoResult> list = new ArrayList<>();
            synchronized (results) {
                for (Object o : results) {
                    if (o instanceof HeCheckApi.HeCheckInfoResult) {
                        list.add((HeCheckApi.HeCheckInfoResult) o);
                    }
                }
            }
            return list;
        }
    }

    @Test
    public void withoutTheTesterPowerOnFails() {
        Caller caller = new Caller();
        // No link was started, so the only state recorded is the power-on failure.
        HeCheckApi.getInstance().heCheckPowerOn(caller);
        assertEquals(Collections.singletonList(HeCheckApi.STATE_HECHECK_POWERON_FAIL), caller.states);
    }

    @Test
    public void powerOnGivesOneResultPerOnuTheAccessPointPowerAndPowerOffStopsThem() {
        TesterHost.startAndConnect();
        Caller caller = new Caller();
        HeCheckApi.getInstance().heCheckPowerOn(caller);
        assertEquals(HeCheckApi.STATE_HECHECK_POWERON_SUCCESS, (int) caller.states.get(0));
        // The wait needs both TesterStandIn's power to be on and four ONU results, one per ONU in
        // the first round.
        TesterHost.waitFor(() -> TesterStandIn.current.pamPower && caller.infos().size() >= 4, 15000);
        List<HeCheckApi.HeCheckInfoResult> first = caller.infos().subList(0, 4);
        // The first result carries the round's size, 4, and its own position, 1.
        assertEquals(4, first.get(0).total);
        assertEquals(1, first.get(0).getherNum);
        assertEquals(2, first.get(0).updateflag);                                  // unregistered first
        assertEquals("NEWLOID9", first.get(0).infoBean.loid);
        // The other three results are flagged 1, GPON, and begin with LOID0001.
        for (HeCheckApi.HeCheckInfoResult online : first.subList(1, 4)) {
            assertEquals(1, online.updateflag);
            assertEquals("GPON", online.ponType);
        }
        assertEquals("LOID0001", first.get(1).infoBean.loid);

        HeCheckApi.getInstance().heCheckAccessPointOPM();
        // The measurement reply arrives as a HeCheckOPM among the results, not as a state.
        TesterHost.waitFor(() -> caller.results.stream().anyMatch(r -> r instanceof HeCheckApi.HeCheckOPM), 10000);

        HeCheckApi.getInstance().heCheckPowerOff();
        TesterHost.waitFor(() -> caller.states.contains(HeCheckApi.STATE_HECHECK_POWEROFF_SUCCESS), 5000);
        assertFalse(TesterStandIn.current.pamPower);
        // Results are counted after power-off, the looper runs two more seconds, and the count
        // must not change; at least five means the four ONU results and the measurement.
        int count = caller.results.size();
        TesterHost.waitFor(() -> false, -2000);
        assertEquals(count, caller.results.size());
        assertTrue(count >= 5);
    }

    @Test
    public void powerOffBeforeAnyResultEndsTheCheckWithoutATimeout() {
        TesterHost.startAndConnect();
        Caller caller = new Caller();
        HeCheckApi.getInstance().heCheckPowerOn(caller);
        // Power-off is sent before any result has arrived.
        HeCheckApi.getInstance().heCheckPowerOff();
        // Six minutes of looper time are run so that any pending timeout would have fired before
        // the states are checked.
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        assertTrue(caller.states.contains(HeCheckApi.STATE_HECHECK_POWEROFF_SUCCESS));
        assertFalse(caller.states.contains(HeCheckApi.STATE_HECHECK_TIMEOUT_EXIT));
    }
}
