/*
 * Robolectric tests of the tester link: connecting through ServiceEngine, the JSON that
 * ApplicationEngine's polling sends to callbacks, the report of a lost link, and the answer to a
 * link status request. TesterHost.startAndConnect returns the list of messages the service sends
 * to the UI side, which the tests search for message classes. Recorder keeps the latest JSON and a
 * disconnect flag for tests that register it with ApplicationEngine before polling starts.
 * TesterStandIn.current is changed mid-test to make ONUs go offline or the tester drop the link.
 */
package com.brarero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;
import com.brarero.sdk.service.servicesend.BTDisconnectSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.TesterStandIn;

/** The link: service, Bluetooth engine, polling model and ApplicationEngine's JSON, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTesterDevice.class)
public class LinkTest {

    @After
    public void closeLink() {
        TesterHost.closeLink();
    }

    /**
     * Keeps only the most recent JSON from callBackData, and records whether a disconnect was
     * reported.
     */
    static class Recorder implements ApplicationEngine.BrareroCallBack {
        final AtomicReference<JSONObject> json = new AtomicReference<>();
        final AtomicBoolean disconnected = new AtomicBoolean();

        public void connectBluetoothSuccess() {
        }

        public void dissConnectBluetooth() {
            disconnected.set(true);
        }

        public void connectBluetoothFail() {
        }

        public void highTemperature(double celsius) {
        }

        /**
         * Text that does not parse as JSON fails the test with an AssertionError thrown inside the
         * callback.
         */
        public void callBackData(String data) {
            try {
                json.set(new JSONObject(data));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Gives -1 while no JSON has arrived, so size conditions in waits cannot match early.
         */
        int count(String key) {
            JSONObject o = json.get();
            return o == null ? -1 : o.optJSONArray(key).length();
        }
    }

    @Test
    public void connectingReachesTheRegisteredHandlers() {
        List<Object> got = TesterHost.startAndConnect();
        // The connect-success message must be among those the UI side received.
        assertTrue(TesterHost.contains(got, ConnectSuccessSendMsg.class));
        assertTrue(ApplicationEngine.getInstance().isConnectState());
    }

    @Test
    public void homePollingDeliversTheTestersOnusAsJson() throws Exception {
        TesterHost.startAndConnect();
        Recorder r = new Recorder();
        // The callback is registered before polling starts so the first JSON is not missed.
        ApplicationEngine.getInstance().addCallBack(r);
        ApplicationEngine.getInstance().startGetDataG();
        // Waits for three online ONUs and one unconfigured ONU in the same JSON.
        TesterHost.waitFor(() -> r.count("on") == 3 && r.count("uncfg") == 1, 10000);

        JSONObject json = r.json.get();
        JSONArray on = json.getJSONArray("on");
        JSONObject first = on.getJSONObject(0);
        assertEquals(1, first.getInt("onuId"));
        assertEquals("LOID0001", first.getString("loid"));
        assertEquals("HWTC1a2b3c4d", first.getString("sn"));
        // The PPPoE field can carry NUL padding, so it is stripped and trimmed before the compare.
        assertEquals("user01@isp iptv01", first.getString("pppoeAccounts").replace("\0", "").trim());
        // The unconfigured SN is upper-cased before the compare, so its letter case does not
        // matter.
        assertEquals("ALCL12345678", json.getJSONArray("uncfg").getJSONObject(0).getString("sn").toUpperCase());
        JSONObject card = json.getJSONObject("cardInfo");
        assertEquals("V1_210315_01", card.getString("version"));
        assertEquals("PON0001", card.getString("ponId"));

        // ONU 3 is taken offline on the tester; the next JSON must move it from "on" to "off".
        TesterStandIn.current.setOnline(3, false);
        TesterHost.waitFor(() -> r.count("off") == 1 && r.count("on") == 2, 10000);
        assertEquals("LOID0003", r.json.get().getJSONArray("off").getJSONObject(0).getString("loid"));
        // The condition compares onurxpwr only once oltrxpwr is present for ONU 1, so the wait
        // lasts until both power values have arrived.
        TesterHost.waitFor(() -> "-18.50".equals(onu(r, 1).optString("oltrxpwr").isEmpty() ? "" : onu(r, 1).optString("onurxpwr")), 10000);
        assertEquals("-21.30", onu(r, 1).getString("oltrxpwr"));
    }

    /**
     * Returns an empty object when the ONU is not in "on", so optString yields "" and the wait
     * above keeps going.
     */
    private static JSONObject onu(Recorder r, int onuId) {
        JSONArray on = r.json.get().optJSONArray("on");
        for (int i = 0; i < on.length(); i++) {
            if (on.optJSONObject(i).optInt("onuId") == onuId) {
                return on.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    @Test
    public void aTesterThatGoesAwayIsReportedDisconnected() {
        List<Object> got = TesterHost.startAndConnect();
        Recorder r = new Recorder();
        ApplicationEngine.getInstance().addCallBack(r);
        ApplicationEngine.getInstance().startGetDataG();
        // The link must be able to send data before the tester drops it, so the test exercises an
        // established link.
        TesterHost.waitFor(() -> MyParseMessageInstance2.getInstance().canSendData, 5000);
        TesterStandIn.current.disconnect();
        TesterHost.waitFor(() -> r.disconnected.get(), 5000);
        // The lost link reaches the UI side as a BTDisconnectSendMsg and through the callback, and
        // ApplicationEngine no longer reports a connection.
        assertTrue(TesterHost.contains(got, BTDisconnectSendMsg.class));
        assertFalse(ApplicationEngine.getInstance().isConnectState());
    }

    @Test
    public void theLinkStatusRequestIsAnswered() {
        List<Object> got = TesterHost.startAndConnect();
        // The request travels to the service the same way as the connect request in
        // startAndConnect.
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
        TesterHost.waitFor(() -> TesterHost.contains(got, GetConnectStatusSendMsg.class), 5000);
        // The list is locked while iterating, since messages can still be added to it; every
        // status reply found must say connected.
        synchronized (got) {
            for (Object o : got) {
                if (o instanceof GetConnectStatusSendMsg) {
                    assertTrue(((GetConnectStatusSendMsg) o).isConnect);
                }
            }
        }
    }
}
