/*
 * Drives the rogue-ONU page of MainActivity under Robolectric with TesterStandIn. tapMode opens
 * the page, taps a mode and catches the screen that mode starts, then builds that screen from the
 * started intent. The tests poll its views while changing TesterStandIn.current.data or sending a
 * status read. They read TesterStandIn.current.rogueOperations to see which operation codes
 * reached the tester. closeLink drops the link after each test.
 */
package com.brarero.foh_100.ui.Hooligan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.always.AlwaysActivity;
import com.brarero.foh_100.mvp.suddenly.SuddenlyActivity;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.foh_100.widget.test.PonTopologyView;
import com.brarero.sdk.ShadowTesterDevice;
import com.brarero.sdk.TesterHost;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.TesterStandIn;

/** The rogue-ONU page: each mode from the tap to its screen, and leaving it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTesterDevice.class)
public class RoguePageTest {

    /**
     * Dropping the link after each test keeps one test's connection out of the next.
     */
    @After
    public void closeLink() {
        TesterHost.closeLink();
    }

    /** Taps a mode of the rogue page; the screen it opens 2 s later, started. */
    private static <T extends Activity> ActivityController<T> tapMode(int mode, Class<T> screen) {
        MainActivity activity = TesterHost.launch(MainActivity.class, new Intent());
        activity.findViewById(R.id.btn_page_rogue).performClick();
        // Idling lets the rogue page show before its mode button is looked up.
        TesterHost.idle();
        activity.findViewById(mode).performClick();
        // A one-element array holds the started intent because the lambda cannot assign a local
        // variable; the wait ends once getNextStartedActivity returns non-null.
        Intent[] started = new Intent[1];
        TesterHost.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);
        // A mode that opens the wrong screen fails here, showing both class names.
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        // The caller gets the controller rather than only the activity, so it can drive the
        // lifecycle further.
        return Robolectric.buildActivity(screen, started[0]).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void modeThreeShowsWhetherARogueOnuIsThere() throws Exception {
        SuddenlyActivity screen = tapMode(R.id.mode3, SuddenlyActivity.class).get();
        View rogue = screen.findViewById(R.id.linearLayout);
        PonTopologyView topology = screen.findViewById(R.id.ponTopologyView);
        // Waiting for ONU_ON_LINE first makes sure a normal reading has been shown before a rogue
        // ONU is introduced.
        TesterHost.waitFor(() -> topology.getONUMODE() == PonTopologyView.ONU_ON_LINE, 15000);
        assertEquals(View.GONE, rogue.getVisibility());
        assertEquals("0", text(screen, R.id.suddenly_show));
        JSONObject r = TesterStandIn.current.data.getJSONObject("rogue");
        // The rogue data changes while the screen is open, so the screen must pick it up on a
        // later read.
        r.put("present", true).put("errors", 150);
        // The visible rogue layout, ONU_ROGUE and the count 150 all follow from this one data
        // change.
        TesterHost.waitFor(() -> rogue.getVisibility() == View.VISIBLE, 15000);
        assertEquals(PonTopologyView.ONU_ROGUE, topology.getONUMODE());
        assertEquals("150", text(screen, R.id.suddenly_show));
        // Operation 3 is counted before the status message so the wait below detects one more, not
        // just any.
        int starts = Collections.frequency(TesterStandIn.current.rogueOperations, 3);  // a status reply restarts detection
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
        TesterHost.waitFor(() -> Collections.frequency(TesterStandIn.current.rogueOperations, 3) > starts, 5000);
    }

    @Test
    public void modeOneShowsTheReadingsAndLeavingClosesTheMode() {
        // Clearing the shared instance means the rogueOperations read below belong to an instance
        // set while this test starts, not to an earlier test's.
        TesterStandIn.current = null;
        ActivityController<AlwaysActivity> controller = tapMode(R.id.mode1, AlwaysActivity.class);
        AlwaysActivity screen = controller.get();
        TesterHost.waitFor(() -> "0".equals(text(screen, R.id.always_show)), 10000);
        // Operation 3 must already have been sent once mode one shows its reading.
        assertTrue(TesterStandIn.current.rogueOperations.contains(3));

        // Back is expected to send operation 5 and then finish the screen; both are awaited, in
        // that order.
        screen.onBackPressed();
        TesterHost.waitFor(() -> TesterStandIn.current.rogueOperations.contains(5), 10000);
        TesterHost.waitFor(screen::isFinishing, 5000);
    }
}
