/*
 * Drives the legacy OTDRActivity under Robolectric, with ShadowTesterDevice installed and
 * TesterStandIn supplying the data. testedScreen launches the screen, connects, presses start and
 * waits until the end-type field fills. The tests then read the event table, the distance and loss
 * fields and the chart, place the A and B cursors, save a trace and ask for the result only. The
 * settings test runs OTDRSettingActivity alone and checks the parameter string it returns. Changes
 * to TesterStandIn.current.data are made after connecting and before the press that triggers the
 * read.
 */
package com.brarero.foh_100.mvp.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.MyLineChart;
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
import java.util.List;

import standin.TesterStandIn;

/** The legacy OTDR screen against the stand-in: test, result only, A/B cursors, saving, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTesterDevice.class, qualifiers = "w800dp-h1200dp")
public class OtdrScreenTest {

    /**
     * Dropping the link after each test keeps one test's connection out of the next.
     */
    @After
    public void closeLink() {
        TesterHost.closeLink();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static OTDRActivity testedScreen() {
        // The screen is launched before the link is up; start is pressed only after connecting.
        OTDRActivity screen = TesterHost.launch(OTDRActivity.class, new Intent());
        TesterHost.startAndConnect();
        screen.findViewById(R.id.otdr_start).performClick();
        // Start must open OTDRSettingActivity, but nothing answers that screen; the test goes
        // straight on to wait for the result text.
        assertEquals(OTDRSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A non-empty end-type field is taken as the sign that the result has been shown; up to 15
        // s is allowed.
        TesterHost.waitFor(() -> !text(screen, R.id.tv_end).isEmpty(), 15000);
        return screen;
    }

    @Test
    public void aTestGivesTheTraceEventsAndResultOfTheTester() {
        OTDRActivity screen = testedScreen();
        List<String> table = TesterHost.texts(screen.findViewById(R.id.otdr_bottom_view));
        assertEquals(4, table.size());                                          // columns, 3 events
        // Row 2 of the table, the second event, carries distance 298.57 and loss 0.50; the whole
        // table text is the failure message.
        assertTrue(table.toString(), table.get(2).contains("298.57") && table.get(2).contains("0.50"));
        assertEquals("796.18 m", text(screen, R.id.tv_distance));
        assertEquals("1.20 dB", text(screen, R.id.tv_tloss));
        assertEquals("有猫", text(screen, R.id.tv_end));                          // link type 1
        MyLineChart chart = screen.findViewById(R.id.otdr_chart);
        // The chart holds 76 fewer points than the 4000 that NewOtdrScreenTest expects on its
        // chart.
        assertEquals(4000 - 76, chart.getLineData().getEntryCount());
        // All three request codes must appear among the recorded requests; their order is not
        // checked.
        assertTrue(TesterStandIn.current.requests.containsAll(java.util.Arrays.asList(0xF4, 0xF6, 0xF8)));
    }

    @Test
    public void theCursorsGiveTheirDistanceAndLossAndTheTraceIsSaved() throws Exception {
        OTDRActivity screen = testedScreen();
        MyLineChart chart = screen.findViewById(R.id.otdr_chart);
        // A bitmap the size of the chart serves as an offscreen canvas, so draw can run without a
        // window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        // A goes at 20 % of the chart's width and B at 60 %, both at half its height.
        float[] at = {chart.getWidth() * 0.2f, chart.getWidth() * 0.6f};
        int[] buttons = {R.id.bt_A, R.id.bt_B};
        for (int i = 0; i < 2; i++) {
            // Pressing A or B first picks which cursor the following touch places.
            screen.findViewById(buttons[i]).performClick();
            long now = SystemClock.uptimeMillis();
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[i], chart.getHeight() / 2f, 0));
            // Drawing after each touch runs the chart's draw pass with the new cursor before the
            // next one is placed; the cursor texts are checked only after both.
            chart.draw(canvas);
        }
        assertTrue(text(screen, R.id.tv_a), text(screen, R.id.tv_a).startsWith("   A:"));
        // With A left of B, the A-B reading is expected to begin with a minus sign.
        assertTrue(text(screen, R.id.tv_c), text(screen, R.id.tv_c).startsWith("A-B:-"));

        File folder = new File(Environment.getExternalStorageDirectory(), "guangwei/data");
        screen.findViewById(R.id.btn_save).performClick();
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        String content = new String(java.nio.file.Files.readAllBytes(saved[0].toPath()));
        // The saved text must hold a run of underscores and Link_Type=1, matching link type 1
        // behind the end text shown above.
        assertTrue(content.contains("____________") && content.contains("Link_Type=1"));
    }

    @Test
    public void aResultWithoutEventsStillShowsTheEndType() throws Exception {
        OTDRActivity screen = TesterHost.launch(OTDRActivity.class, new Intent());
        TesterHost.startAndConnect();
        // The events array is emptied before the press, so the end type must still be set when no
        // events arrive.
        TesterStandIn.current.data.getJSONObject("otdr").put("events", new org.json.JSONArray());
        screen.findViewById(R.id.otdr_start).performClick();
        TesterHost.waitFor(() -> "有猫".equals(text(screen, R.id.tv_end)), 15000);
    }

    @Test
    public void theResultOnlyRequestShowsTheEndType() throws Exception {
        OTDRActivity screen = TesterHost.launch(OTDRActivity.class, new Intent());
        TesterHost.startAndConnect();
        // linkType 3 gives a different end text from the default type 1; the wait succeeds only
        // once that text shows.
        TesterStandIn.current.data.getJSONObject("otdr").put("linkType", 3);
        screen.findViewById(R.id.btn_otdr_result).performClick();
        TesterHost.waitFor(() -> "断纤".equals(text(screen, R.id.tv_end)), 10000);
    }

    @Test
    public void theSettingsScreenReturnsTheParameters() {
        OTDRSettingActivity settings = Robolectric.buildActivity(OTDRSettingActivity.class).setup().get();
        android.widget.EditText range = settings.findViewById(R.id.et_range);
        // An emptied range field must stop the OK action.
        range.setText("");
        settings.findViewById(R.id.otdr_setting_ok).performClick();              // an emptied field: stays open
        // Idling lets the toast be posted before its text is read.
        TesterHost.idle();
        assertEquals("The parameters cannot be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        range.setText("20000");
        settings.findViewById(R.id.otdr_setting_ok).performClick();
        // The OK result code and its params extra are what startedTest in NewOtdrScreenTest hands
        // back to its screen.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The string holds eight space-separated values; the fourth is the 20000 typed into the
        // range field.
        assertEquals("1310 0 100000 20000 15 14685 0 4444", shadowOf(settings).getResultIntent().getStringExtra("params"));
    }
}
