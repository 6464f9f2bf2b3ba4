/*
 * Drives NewOTDRActivity end to end under Robolectric, with ShadowTesterDevice installed as a
 * shadow and TesterStandIn supplying the tester's data and recording the request codes it
 * receives. Most tests go through startedTest. It connects, opens the screen, presses start and
 * hands back the result of OTDRSettingActivity. The tests then poll with TesterHost.waitFor until
 * the trace, the event list or a toast arrives. TesterStandIn.current is shared, so a test changes
 * its data before the press that reads it, and closeLink drops the link after each test.
 */
package com.brarero.foh_100.mvp.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.brarero.foh_100.R;
import com.brarero.otdr.model.OTDREvents;
import com.brarero.otdr.widget.MyLineChart;
import com.brarero.otdr.widget.OtdrSimpleChartView;
import com.brarero.sdk.ShadowTesterDevice;
import com.brarero.sdk.TesterHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.TesterStandIn;

/** The new OTDR screen with OTDRDetailView against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTesterDevice.class, qualifiers = "w800dp-h1200dp")
public class NewOtdrScreenTest {

    /**
     * Closing the link after every test keeps a connection opened by one test from carrying into
     * the next.
     */
    @After
    public void closeLink() {
        TesterHost.closeLink();
    }

    /** The screen of the connected app, its parameters picked and sent. */
    private static NewOTDRActivity startedTest() {
        // Here the link is up before the screen starts, the reverse of OtdrScreenTest, which
        // launches its screen first.
        TesterHost.startAndConnect();
        NewOTDRActivity screen = TesterHost.start(NewOTDRActivity.class, new Intent());
        // Pressing start opens OTDRSettingActivity for a result; its intent is taken from the
        // shadow so the same request can be answered below.
        screen.findViewById(R.id.otdr_start).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        // setup() takes the picker through create, start and resume, so its OK button exists and
        // works with the default field values.
        OTDRSettingActivity picker = Robolectric.buildActivity(OTDRSettingActivity.class, settings).setup().get();
        picker.findViewById(R.id.otdr_setting_ok).performClick();
        // The picker's result intent is handed back under the original request intent, which is
        // how NewOTDRActivity receives the chosen parameters.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return screen;
    }

    /**
     * Reads a TextView's current text as a String; an id naming some other kind of view fails with
     * a cast error.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aTestFillsTheTraceAndTheEventsOfTheTester() throws Exception {
        NewOTDRActivity screen = startedTest();
        ListView list = screen.findViewById(R.id.lv_list);
        // Five rows are the events of one trace; up to 30 s is allowed because the reply arrives
        // asynchronously.
        TesterHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 30000);
        assertEquals("0.817Km", text(screen, R.id.tv_end_distance));
        assertEquals("PASS", text(screen, R.id.tv_state));
        // Row 4, the last of the five, is the end event, with type "E" and total loss "1.2".
        OTDREvents end = (OTDREvents) list.getAdapter().getItem(4);
        assertEquals("E", end.type);
        assertEquals("1.2", end.tLoss);
        // The list's texts are the failure message, so a "NaN" in any row prints every row.
        assertFalse(TesterHost.texts(list).toString(), TesterHost.texts(list).toString().contains("NaN"));
        MyLineChart chart = screen.findViewById(R.id.mLineChart);
        assertEquals(4000, chart.getLineData().getEntryCount());
        // The chart marks four events, S F F E, while the list has five rows, so chart and list
        // indices need not agree.
        assertEquals("S F F E", String.join(" ", chart.getEventArray()));
        // Both request codes must have reached TesterStandIn during the test; their order and
        // repeats are not checked.
        assertTrue(TesterStandIn.current.requests.containsAll(java.util.Arrays.asList(0xF2, 0xA4)));

        // Clicking list position 2 selects mark point 2 on the chart but index 1 on
        // OtdrSimpleChartView, so each view keeps its own index for the same event.
        list.performItemClick(list.getChildAt(2), 2, 2);                          // select the splice
        assertEquals(2, chart.getMarkPointSelected());
        assertEquals(1, ((OtdrSimpleChartView) screen.findViewById(R.id.osv_view)).getSelectedIndex());

        screen.findViewById(R.id.otdr_event).performClick();                       // hide the events
        assertEquals(View.GONE, list.getVisibility());
        // After hiding, the button's label turns to the show-events string, so one button both
        // hides and shows the list.
        assertEquals(screen.getString(R.string.title_show_events), text(screen, R.id.otdr_event));
        screen.findViewById(R.id.otdr_result).performClick();                      // the simple view
        assertEquals(View.GONE, chart.getVisibility());

        // Saving writes one file under guangwei/data on external storage; the count of exactly 1
        // relies on that folder being empty before this test.
        screen.findViewById(R.id.btn_save).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "guangwei/data").listFiles();
        assertEquals(1, saved.length);
    }

    @Test
    public void anEndOverTheTotalLossThresholdFails() {
        // The stored OtdrParams set totalLoss to 1.0, below the 1.2 end loss the first test reads,
        // so the end event must fail.
        SPUtils.getInstance().put("OtdrParams", "{\"spliceLoss\":0.5,\"connectorLoss\":0.75,\"reflectance\":-35,\"totalLoss\":1.0}");
        NewOTDRActivity screen = startedTest();
        // The FAIL verdict is awaited rather than asserted at once, because the result arrives
        // later.
        TesterHost.waitFor(() -> "FAIL".equals(text(screen, R.id.tv_state)), 30000);
        OTDREvents end = (OTDREvents) ((ListView) screen.findViewById(R.id.lv_list)).getAdapter().getItem(4);
        // The end row, index 4, carries state -4 under these thresholds.
        assertEquals(-4, end.state);
        // Removing the key keeps these thresholds from reaching tests that run later in the same
        // process.
        SPUtils.getInstance().remove("OtdrParams");
    }

    @Test
    public void anUnansweredRegistrationIsSentFourTimesThenTimesOut() throws Exception {
        // Connecting first makes TesterStandIn.current exist before its otdr data is changed.
        TesterHost.startAndConnect();
        // register is set to false before start is pressed; the test then expects the screen to
        // retry and finally time out.
        TesterStandIn.current.data.getJSONObject("otdr").put("register", false);
        NewOTDRActivity screen = TesterHost.start(NewOTDRActivity.class, new Intent());
        screen.findViewById(R.id.otdr_start).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The settings screen is skipped: its result is given directly, with the same params
        // string that OtdrScreenTest gets from OTDRSettingActivity.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("params", "1310 0 100000 20000 15 14685 0 4444"));
        String timeout = screen.getString(R.string.tip_buletooth_timeout);
        // The timeout shows only as a toast, so the latest toast text is polled for up to 20 s.
        TesterHost.waitFor(() -> timeout.equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Exactly four sends of 0xF2 are expected, the first send and three repeats; a fifth or a
        // missing one fails.
        assertEquals(4, java.util.Collections.frequency(TesterStandIn.current.requests, 0xF2));
    }
}
