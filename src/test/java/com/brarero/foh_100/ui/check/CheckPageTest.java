/*
 * Drives the port-check page of MainActivity and QingTestActivity under Robolectric with
 * TesterStandIn. newTable fills in and creates a four-port table for OLT-7 and PON-1/2 in the
 * chosen mode. The tests then tap ports through visibleGrid and tapPort, answer the dialogs, and
 * read the grid texts and counters. The first test also saves the table as .xls, clears it, copies
 * the file to phone storage and loads it back through GetFileActivity. Handover tests read
 * TesterStandIn.current.requests and pamPower, and the QingTestActivity tests press its buttons
 * and read the state line.
 */
package com.brarero.foh_100.ui.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.file.GetFileActivity;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.foh_100.ui.QingTestActivity;
import com.brarero.sdk.ShadowTesterDevice;
import com.brarero.sdk.TesterHost;
import com.lxj.xpopup.core.BasePopupView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.TesterStandIn;

/** The port-check page: table, pre-install marks, .xls round trip, handover test, QingTestActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTesterDevice.class, qualifiers = "w400dp-h2000dp")
public class CheckPageTest {

    /**
     * Dropping the link after each test keeps one test's connection out of the next.
     */
    @After
    public void closeLink() {
        TesterHost.closeLink();
    }

    /** The check page of the started app with a new table of four ports in the given mode. */
    private static MainActivity newTable(int modeButton) {
        MainActivity activity = TesterHost.launch(MainActivity.class, new Intent());
        activity.findViewById(R.id.btn_page_check).performClick();
        // Idling shows the check page before its fields are looked up.
        TesterHost.idle();
        ((EditText) activity.findViewById(R.id.et_port_num)).setText("4");
        ((EditText) activity.findViewById(R.id.et_olt)).setText("OLT-7");
        ((EditText) activity.findViewById(R.id.et_pon)).setText("PON-1/2");
        // The mode button, rb_before or rb_end in these tests, is checked before create is
        // pressed.
        activity.findViewById(modeButton).performClick();
        activity.findViewById(R.id.btn_create).performClick();
        TesterHost.idle();
        return activity;
    }

    /**
     * Several port grids can share the window; this returns the parent of the first shown
     * touchable child that sits in a GridView, so a grid with no touchable children is never
     * found.
     */
    private static GridView visibleGrid(Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (View v : root.getTouchables()) {
            if (v.getParent() instanceof GridView && v.isShown()) {
                return (GridView) v.getParent();
            }
        }
        throw new AssertionError("no port grid shown");
    }

    private static void tapPort(GridView grid, int index) {
        // Position and id are both the index; idling lets the port's dialog be created before the
        // caller reads getLatestDialog.
        grid.performItemClick(grid.getChildAt(index), index, index);
        TesterHost.idle();
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aTableIsMarkedFromTheTestersOnusSavedAndLoadedBack() throws Exception {
        MainActivity activity = newTable(R.id.rb_before);
        // The counters follow the tester's ONUs: 3 online and 1 unregistered.
        TesterHost.waitFor(() -> "3".equals(textOf(activity, R.id.tv_on_number))
                && "1".equals(textOf(activity, R.id.tv_unreg_number)), 10000);
        TesterStandIn.current.setOnline(2, false);                 // the ONU of port 1 is unplugged
        TesterHost.waitFor(() -> "1".equals(textOf(activity, R.id.tv_target_number)), 10000);

        GridView grid = visibleGrid(activity);
        tapPort(grid, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_test).performClick();   // mark port
        // The ONUs to pick from sit in the newest dialog; find returns the first ListView in its
        // view tree.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Row 0 is numbered "1." and names the ONU by its SN.
        assertEquals("1. SN:ZTEG00c0ffee", list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        TesterHost.idle();
        tapPort(grid, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_empty).performClick();  // vacant
        TesterHost.idle();
        List<String> shown = TesterHost.texts(grid);
        // Marking port 0 and emptying port 1 leave Occupied, onLine and Vacant in the grid.
        assertTrue(shown.toString(), shown.contains("Occupied") && shown.contains("onLine") && shown.contains("Vacant"));
        // Marking the unplugged ONU's port brings the target count from 1 to 0.
        assertEquals("0", textOf(activity, R.id.tv_target_number));

        shadowOf(activity).clickMenuItem(4);                         // save the table
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        // The save dialog carries over OLT-7 as entered in newTable.
        assertEquals("OLT-7", ((TextView) save.findViewById(R.id.olt_value)).getText().toString());
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TesterHost.idle();
        // Only .xls files are counted, so other files in the folder do not disturb the count of 1.
        File[] saved = activity.getExternalFilesDir(null).listFiles((d, n) -> n.endsWith(".xls"));
        assertEquals(1, saved.length);

        shadowOf(activity).clickMenuItem(5);                         // clear: back to a new table
        TesterHost.idle();
        // After clearing, the create button shows again, as at the start of newTable.
        assertTrue(activity.findViewById(R.id.btn_create).isShown());

        shadowOf(activity).clickMenuItem(3);                         // load: pick the file
        // Loading starts the file picker for a result; the request intent is kept to answer it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the file is on the phone's storage (Robolectric keeps the app's external files apart)
        File storage = new File(android.os.Environment.getExternalStorageDirectory(), "tables");
        storage.mkdirs();
        java.nio.file.Files.copy(saved[0].toPath(), new File(storage, "ports.xls").toPath());
        GetFileActivity files = Robolectric.buildActivity(GetFileActivity.class, pick).setup().get();
        // The file manager is walked one row at a time, first the tables folder and then
        // ports.xls; the rows are looked up again after each click because the list changes.
        for (String name : new String[]{"tables", "ports.xls"}) {
            RecyclerView rows = files.findViewById(R.id.file_manager_recycler_view);
            TesterHost.waitFor(() -> row(rows, name) != null, 5000);
            row(rows, name).performClick();
        }
        // Picking the file must finish the file manager with a result.
        assertTrue(files.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        // The mode popup is found from pt_pon in the newest dialog, then from its root down to
        // tv_ok, then two parents up to the BasePopupView.
        BasePopupView mode = (BasePopupView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.pt_pon).getRootView().findViewById(R.id.tv_ok).getParent().getParent();
        mode.findViewById(R.id.tv_ok).performClick();                // pre-install mode, as saved
        TesterHost.idle();
        List<String> loaded = TesterHost.texts(visibleGrid(activity));
        // The loaded grid shows the Occupied and Vacant marks saved above.
        assertTrue(loaded.toString(), loaded.contains("Occupied") && loaded.contains("Vacant"));
    }

    @Test
    public void thePreInstallCountsOpenTheirOnuLists() {
        MainActivity activity = newTable(R.id.rb_before);
        TesterHost.waitFor(() -> "3".equals(textOf(activity, R.id.tv_on_number)), 10000);
        activity.findViewById(R.id.ll_flag).performClick();
        // ll_flag starts ONUDetailActivity, which is then started from that same intent.
        ONUDetailActivity lists = TesterHost.start(ONUDetailActivity.class, shadowOf(activity).getNextStartedActivity());
        // The lists hold 3 online and 1 unregistered ONU, the counts the page showed.
        TesterHost.waitFor(() -> count(lists, R.id.fl_on_line) == 3 && count(lists, R.id.fl_un_register) == 1, 10000);
        assertTrue(TesterHost.texts(lists.findViewById(R.id.fl_un_register)).contains("NEWLOID9"));
    }

    @Test
    public void theHandoverPageResumesWhenTheTesterIsPickedAgain() {
        newTable(R.id.rb_end);
        TesterStandIn.current.disconnect();                                          // the link is lost
        TesterHost.waitFor(() -> ShadowDialog.getLatestDialog().isShowing(), 5000);
        TesterHost.pickTester();
        // Once reconnected, request 0xFC is awaited, and pamPower must then be false.
        TesterHost.waitFor(() -> TesterStandIn.current.requests.contains(0xFC), 5000);   // the port's power set off
        assertFalse(TesterStandIn.current.pamPower);
    }

    private static int count(Activity activity, int frame) {
        // Each frame holds its own list under the shared id common_recycler_view.
        RecyclerView list = activity.findViewById(frame).findViewById(R.id.common_recycler_view);
        return list.getAdapter().getItemCount();
    }

    /**
     * Matches a row by its exact text or that text plus "/", so folder rows match too; it returns
     * null while the row is not laid out, which makes the wait retry.
     */
    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            String t = ((TextView) rows.getChildAt(i)).getText().toString();
            if (t.equals(name) || t.equals(name + "/")) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree that returns the first ListView met, or null when there
     * is none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void aHandoverTestEndsInTheStateTheTesterLeadsTo() {
        MainActivity activity = newTable(R.id.rb_end);
        GridView grid = visibleGrid(activity);
        // Port 2 is tested in handover mode.
        tapPort(grid, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_test).performClick();
        TesterHost.waitFor(() -> TesterHost.texts(grid).contains("Occupied"), 30000);
        assertTrue(TesterHost.texts(grid).contains("onLine"));      // an ONU lit at the port: online
        assertTrue(TesterStandIn.current.requests.contains(0x14));   // asked whether an ONU is lit
        assertTrue(TesterStandIn.current.requests.contains(0x0F));   // and checked for a rogue ONU
        TesterHost.waitFor(() -> !TesterStandIn.current.pamPower, 5000);         // the check ends: the port powered off
    }

    @Test
    public void aHandoverTestReportsARogueOnu() throws Exception {
        MainActivity activity = newTable(R.id.rb_end);
        // A rogue ONU with 237 errors is set before the port's test starts.
        TesterStandIn.current.data.getJSONObject("rogue").put("present", true).put("errors", 237);
        GridView grid = visibleGrid(activity);
        tapPort(grid, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_test).performClick();
        // The port must show Rogue ONU, and its power must still go off afterwards.
        TesterHost.waitFor(() -> TesterHost.texts(grid).contains("Rogue ONU"), 30000);
        TesterHost.waitFor(() -> !TesterStandIn.current.pamPower, 5000);
    }

    @Test
    public void qingTestReportsARogueOnu() throws Exception {
        QingTestActivity screen = TesterHost.launch(QingTestActivity.class, new Intent());
        TesterHost.startAndConnect();
        TesterStandIn.current.data.getJSONObject("rogue").put("present", true).put("errors", 237);
        // No lit ONU is combined with a rogue ONU being present.
        TesterStandIn.current.data.getJSONObject("port").put("onuLit", false);
        // Power-on comes first; qingTestPowersOnBeforeACheck shows that a check is refused without
        // it.
        screen.findViewById(R.id.btn_poweron).performClick();
        TesterHost.idle();
        screen.findViewById(R.id.btn_start1).performClick();                        // the full check
        // The result text starts with "state=" when done; the full check gets up to 40 s.
        TesterHost.waitFor(() -> textOf(screen, R.id.tv_text).startsWith("state="), 40000);
        // Only the first line of the result text holds the state.
        assertEquals("state=8", textOf(screen, R.id.tv_text).split("\n")[0]);      // no ONU lit: long glow
    }

    @Test
    public void qingTestPowersOnBeforeACheck() {
        QingTestActivity screen = TesterHost.launch(QingTestActivity.class, new Intent());
        TesterHost.startAndConnect();
        // Before power-on, start only shows a toast.
        screen.findViewById(R.id.btn_start).performClick();
        TesterHost.idle();
        assertEquals("请先上电", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_poweron).performClick();
        TesterHost.idle();
        assertEquals("清查上电成功", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_start).performClick();          // single check: the link result
        TesterHost.waitFor(() -> textOf(screen, R.id.tv_text).startsWith("state="), 10000);
        assertEquals("state=3", textOf(screen, R.id.tv_text).split("\n")[0]);   // link type 1: fibre break
        // The single check must have sent request 0xFA.
        assertTrue(TesterStandIn.current.requests.contains(0xFA));
    }
}
