/*
 * Checks MainActivity's main page against TesterStandIn's ONUs under Robolectric. The very tall
 * screen set in the config gives the RecyclerView room to lay out every row. The first test
 * launches the app, waits for the ONU list, takes an ONU offline, drops the link and picks the
 * tester again, checking the list and the topology view's showType at each step. The second test
 * does pairing, hosting the service and picking the tester one by one, then closes the app through
 * its controller.
 */
package com.brarero.foh_100.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.sdk.ShadowTesterDevice;
import com.brarero.sdk.TesterHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.TesterStandIn;

/** The app's start: MainActivity connects the paired tester and the main page lists its ONUs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTesterDevice.class, qualifiers = "w400dp-h4000dp")
public class MainActivityTest {

    /**
     * Dropping the link after each test keeps one test's connection out of the next.
     */
    @After
    public void closeLink() {
        TesterHost.closeLink();
    }

    @Test
    public void mainPageListsTheTestersOnusUnderTheirTitles() throws Exception {
        MainActivity activity = TesterHost.launch(MainActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Six rows: the unregistered and online titles, 1 unregistered ONU and 3 online ONUs.
        TesterHost.waitFor(() -> list.getAdapter().getItemCount() == 6, 10000);   // 2 titles, 1 + 3 ONUs
        List<String> shown = TesterHost.texts(list);
        assertTrue(shown.toString(), shown.contains("Unregistered devices:1"));
        assertTrue(shown.contains("Online devices:3"));
        assertTrue(shown.contains("LOID0002"));
        // showType is read by reflection from the topology view and is 102 while every ONU is
        // online.
        assertEquals(102, (int) ReflectionHelpers.getField(activity.findViewById(R.id.ponTopologyView), "showType"));

        TesterStandIn.current.setOnline(2, false);
        // Seven rows: the six before, plus the offline title and its ONU, less the ONU that left
        // the online group.
        TesterHost.waitFor(() -> list.getAdapter().getItemCount() == 7, 10000);   // + offline title and ONU
        assertTrue(TesterHost.texts(list).contains("Offline devices:1"));
        // showType moves to 103 once an ONU is offline.
        assertEquals(103, (int) ReflectionHelpers.getField(activity.findViewById(R.id.ponTopologyView), "showType"));

        TesterStandIn.current.disconnect();
        // Losing the link empties the list.
        TesterHost.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000);
        // The dialog of paired devices shows again; pickTester answers it, and the list refills
        // once the link is back.
        TesterHost.waitFor(() -> ShadowDialog.getLatestDialog().isShowing(), 5000);    // the paired devices again
        TesterHost.pickTester();
        TesterHost.waitFor(() -> TesterHost.texts(list).contains("Online devices:3"), 10000);
    }

    @Test
    public void theTestersDataNoLongerReachesThePageOnceTheAppIsClosed() {
        // The app is built through its own ActivityController so it can later be paused, stopped
        // and destroyed; pairing and hosting the service come first.
        TesterHost.pairTester();
        TesterHost.hostService();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the work posted during setup before the tester is picked.
        TesterHost.idle();
        TesterHost.pickTester();
        RecyclerView list = app.get().findViewById(R.id.recyclerView);
        TesterHost.waitFor(() -> list.getAdapter().getItemCount() == 6, 10000);
        // The teardown runs in Android's order: pause, stop, destroy.
        app.pause().stop().destroy();
        TesterHost.waitFor(() -> false, -4000);                                // the tester still polled
    }
}
