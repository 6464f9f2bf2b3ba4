/*
 * Robolectric tests of the main ONU list and what hangs off it: the ONU detail screen, the .xls
 * export, the optical power column, the batching of GetLoid replies in GetLoidOperation4, and the
 * empty state of OnuListFragment. Most tests open MainActivity through TesterHost.launch, which
 * pairs the tester and hosts MyService. They then wait until the list adapter holds six items
 * before reading rows. A port number typed on a detail screen is read back both by a later detail
 * screen and by the export, so the export test types one before exporting.
 */
package com.brarero.foh_100.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.point.LoidItemActivity;
import com.brarero.foh_100.operation.GetLoidOperation4;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.sdk.ShadowTesterDevice;
import com.brarero.sdk.TesterHost;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.util.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** The ONU detail, the .xls export of the main page and the ONU list page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTesterDevice.class, qualifiers = "w400dp-h4000dp")
public class OnuPagesTest {

    /**
     * Launched screens, polling and the Bluetooth link are shut down after every test, because the
     * SDK singletons live on in Robolectric's sandbox and would otherwise carry one test's link
     * into the next.
     */
    @After
    public void closeLink() {
        TesterHost.closeLink();
    }

    /**
     * Returns only once the adapter reports six items, and fails after ten seconds of real time;
     * the row lookups in the tests rely on the list being complete.
     */
    private static MainActivity mainPageWithOnus() {
        MainActivity activity = TesterHost.launch(MainActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // waitFor turns the main looper while it polls, so the replies that fill the adapter get
        // handled during the wait.
        TesterHost.waitFor(() -> list.getAdapter().getItemCount() == 6, 10000);
        return activity;
    }

    /** Taps the row that shows the text; returns the detail screen it opened. */
    private static ActivityController<LoidItemActivity> tapOnu(MainActivity activity, String loid) {
        // Only laid-out children are searched, so a row must be on screen; the 4000dp-high screen
        // in @Config gives every row room to be laid out.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TesterHost.texts(row).contains(loid)) {
                row.findViewById(R.id.view_root).performClick();
                // Robolectric does not start the activity on a click but records the intent; it is
                // checked to target LoidItemActivity and then used to build that screen, so its
                // extras reach the detail.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(LoidItemActivity.class.getName(), started.getComponent().getClassName());
                return Robolectric.buildActivity(LoidItemActivity.class, started).setup();
            }
        }
        // Reached when no laid-out row shows the text.
        throw new AssertionError(loid + " not shown");
    }

    @Test
    public void detailShowsTheOnuWithItsQrCodeAndKeepsThePortNumber() {
        MainActivity activity = mainPageWithOnus();
        ActivityController<LoidItemActivity> detail = tapOnu(activity, "LOID0002");
        LoidItemActivity screen = detail.get();
        assertEquals("LOID0002", ((EditText) screen.findViewById(R.id.common_show_loid_tv)).getText().toString());
        assertEquals("ZTEG00c0ffee", ((EditText) screen.findViewById(R.id.common_show_sn_tv)).getText().toString());
        assertEquals("00:00:00:00:00:00", ((EditText) screen.findViewById(R.id.common_show_mac_tv)).getText().toString());
        ImageView qr = screen.findViewById(R.id.imageview);
        // The QR code is checked only through the width of its bitmap, which must be 100 pixels.
        assertEquals(100, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        ((EditText) screen.findViewById(R.id.common_number_value)).setText(" 17 ");
        // The padded " 17 " typed before this teardown comes back as "17" on the next detail
        // screen, so the value is stored trimmed while the screen goes through pause, stop and
        // destroy.
        detail.pause().stop().destroy();

        // A new tap on the same main page builds a fresh LoidItemActivity, so the value can only
        // come from what the first screen stored.
        LoidItemActivity again = tapOnu(activity, "LOID0002").get();
        assertEquals("17", ((EditText) again.findViewById(R.id.common_number_value)).getText().toString());
    }

    @Test
    public void exportWritesTheListAsXls() throws Exception {
        MainActivity activity = mainPageWithOnus();
        // The port number typed here for LOID0001 is expected in the first column of that ONU's
        // row in the export.
        ActivityController<LoidItemActivity> detail = tapOnu(activity, "LOID0001");
        ((EditText) detail.get().findViewById(R.id.common_number_value)).setText("5");
        detail.pause().stop().destroy();

        // Menu item 2 opens a dialog that asks for the model, the OLT and the PON before writing.
        shadowOf(activity).clickMenuItem(2);                     // with model, OLT and PON
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.model_value)).setText("FOH-100");
        ((EditText) dialog.findViewById(R.id.olt_value)).setText("OLT-7");
        ((EditText) dialog.findViewById(R.id.pon_value)).setText("PON-1/1");
        // The file is written from the positive button; idle lets main-looper work queued by that
        // click finish before the folder is listed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TesterHost.idle();
        // Exactly one .xls file must be in the external files folder, so an export must not leave
        // a second file behind.
        File[] files = activity.getExternalFilesDir(null).listFiles((d, n) -> n.endsWith(".xls"));
        assertEquals(1, files.length);
        Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
        // jxl's getCell takes the column first: row 0 carries the dialog's values (OLT in column
        // 3), row 1 the titles (LOID in column 2), and ONU rows start at row 2.
        assertEquals("OLT-7", sheet.getCell(3, 0).getContents());
        assertEquals("LOID", sheet.getCell(2, 1).getContents());
        assertEquals(5, sheet.getRows());                        // model row, titles, 3 online ONUs
        // Row 2 is ONU 1, so column 0 shows the "5" typed on its detail screen and column 6 its
        // PPPoE account.
        assertEquals("5", sheet.getCell(0, 2).getContents());   // the port number typed for ONU 1
        assertEquals("LOID0001", sheet.getCell(2, 2).getContents());
        assertEquals("user01@isp", sheet.getCell(6, 2).getContents());

        // Menu item 1 writes without a dialog into the app's internal files folder.
        shadowOf(activity).clickMenuItem(1);                     // at once, into the app's files
        File[] quick = RuntimeEnvironment.getApplication().getFilesDir().listFiles((d, n) -> n.endsWith(".xls"));
        assertEquals(1, quick.length);
        // LOID0003 at row 4, column 2 shows that this file has the same two leading rows followed
        // by the three online ONUs.
        assertEquals("LOID0003", Workbook.getWorkbook(quick[0]).getSheet(0).getCell(2, 4).getContents());
    }

    @Test
    public void withTheOpticalPowerSwitchOnEachOnlineOnuShowsIts1310nmValue() {
        // The preference is set before the main page opens, so the list is built with the optical
        // power values shown.
        SharedPreferenceUtils.setOpticalPower(true);
        try {
            RecyclerView list = mainPageWithOnus().findViewById(R.id.recyclerView);
            // All three 1310nm readings must appear as text somewhere in the list within ten
            // seconds.
            TesterHost.waitFor(() -> TesterHost.texts(list).containsAll(
                    Arrays.asList("-21.30dBm", "-23.40dBm", "-27.90dBm")), 10000);
        } finally {
            SharedPreferenceUtils.setOpticalPower(false);                // the preferences outlive the test
        }
    }

    /** A GetLoid reply of the 127-byte layout: ONU onuId, one of total, with its own SN. */
    private static Message loidReply(int total, int index, int onuId) {
        // Offset 4 holds the batch size, offset 5 the reply's index within it and offset 9 the ONU
        // id; the bytes written at 46 and 53 give each reply its own SN.
        byte[] frame = new byte[127];
        frame[4] = (byte) total;
        frame[5] = (byte) index;
        frame[9] = (byte) onuId;
        frame[46] = 'S';
        frame[53] = (byte) onuId;
        GetLoidReply reply = new GetLoidReply();
        reply.paseData(frame);
        // The reply travels as the message's obj with what 0, which is how the test hands it to
        // the operation's handler.
        return Message.obtain(null, 0, reply);
    }

    @Test
    public void aBatchThatLostAReplyIsDroppedAndTheNextOneShows() {
        // The operation fills the list given to start; startGet begins a request round whose
        // replies are fed in below.
        GetLoidOperation4 operation = new GetLoidOperation4();
        List<Object> shown = new ArrayList<>();
        operation.start(shown);
        operation.startGet();
        // The private handler is fetched by reflection so replies can be delivered directly, with
        // no Bluetooth link involved.
        Handler replies = ReflectionHelpers.getField(operation, "handler");
        replies.handleMessage(loidReply(3, 1, 1));                           // reply 2 of 3 lost
        replies.handleMessage(loidReply(3, 3, 3));
        // A complete batch, indexes 1 to 3 of 3, follows the broken one.
        for (int i = 1; i <= 3; i++) {
            replies.handleMessage(loidReply(3, i, i));
        }
        operation.close();
        // Four entries, a title and three ONUs, means nothing was kept from the batch that lacked
        // index 2 and the complete batch was shown once.
        assertEquals(4, shown.size());                                      // the online title, 3 ONUs
    }

    @Test
    public void anEmptyOnuListShowsItsEmptyView() {
        // A bare FragmentActivity hosts the fragment, so no service or tester is needed.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OnuListFragment page = new OnuListFragment();
        // commitNow creates the fragment's view at once, which updateList and the lookups below
        // need.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.updateList(new ArrayList<>());
        // An empty list must make ll_empty visible while the recycler view stays in the layout,
        // and the "No ONU" text must be shown.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_empty).getVisibility());
        assertNotNull(page.getView().findViewById(R.id.common_recycler_view));
        assertTrue(TesterHost.texts(page.getView()).contains("No ONU"));
    }
}
