/*
 * Robolectric tests of firmware handling. DownloadActivity lists and downloads an image from
 * FirmwareServer and sends it to the tester. UpgradeActivity sends a file picked through
 * FileSelectorActivity. DeviceUpgradeOperation reports code -3 for a .txt file. The download
 * screen shows a dialog when TesterStandIn reports no USB power. FirmwareServer runs in a separate
 * JVM started once for the class and destroyed after it, while the Bluetooth link is closed after
 * every test. The image in stubs/firmware is the reference that downloaded and transferred bytes
 * are compared with.
 */
package com.brarero.foh_100.ui.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.king.fileselector.FileSelectorActivity;
import com.brarero.sdk.operation.DeviceUpgradeOperation;
import com.brarero.foh_100.R;
import com.brarero.sdk.ShadowTesterDevice;
import com.brarero.sdk.TesterHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.FirmwareServer;
import standin.TesterStandIn;

/** Firmware: the online list and download (firmware-server stand-in), the upgrade (tester stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTesterDevice.class)
public class UpgradeTest {
    /**
     * One file name serves as the listed entry, the cached download, the reference file in
     * stubs/firmware and the name the tester must record.
     */
    private static final String IMAGE = "FOH-100Pro_V2.1.1.bin";

    /**
     * A single server process is shared by every test of the class.
     */
    private static Process server;

    /** The firmware server runs as a machine of its own: a process beside the app's. */
    @BeforeClass
    public static void serveFirmware() throws Exception {
        // The server runs on the same Java installation, from target/classes; stderr is merged
        // into stdout so a single stream carries all of its output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                FirmwareServer.class.getName()).redirectErrorStream(true).start();
        // Blocking on the first line of output keeps the tests from requesting the list before the
        // server answers.
        new java.io.BufferedReader(new java.io.InputStreamReader(server.getInputStream())).readLine();   // it is up
    }

    @AfterClass
    public static void stopServer() {
        // Ends the server process so it does not outlive the test run.
        server.destroy();
    }

    @After
    public void closeLink() {
        TesterHost.closeLink();
    }

    /**
     * The tester is connected before DownloadActivity starts; the wait needs both one adapter item
     * and one laid-out child, because the tests read views inside that row.
     */
    private static DownloadActivity listed() {
        TesterHost.startAndConnect();
        DownloadActivity screen = TesterHost.start(DownloadActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.lv_list);
        TesterHost.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1, 10000);
        return screen;
    }

    /**
     * Only the most recent toast is seen, so a later toast hides an earlier one.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theListIsLoadedAndAnImageDownloadedCheckedAndUpgraded() throws Exception {
        DownloadActivity screen = listed();
        ListView list = screen.findViewById(R.id.lv_list);
        assertEquals(IMAGE, ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The log text of the entry must span more than one line.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_log)).getText().toString().contains("\n"));

        ((Button) list.getChildAt(0).findViewById(R.id.btn_download)).performClick();       // download
        // The download is expected in the screen's cache folder under the image name.
        File image = new File(screen.getCacheDir(), IMAGE);
        // The row's checkbox getting checked is what marks the download as done here.
        TesterHost.waitFor(() -> ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_checkbook)).isChecked(), 10000);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/firmware", IMAGE)), Files.readAllBytes(image.toPath()));

        ((Button) list.getChildAt(0).findViewById(R.id.btn_download)).performClick();       // upgrade
        // The transfer can take up to thirty seconds before the expected toast text appears.
        TesterHost.waitFor(() -> "升级完成".equals(toast()), 30000);
        // TesterStandIn.current records what the app sent, so both the name and the bytes are
        // checked against the downloaded file.
        assertEquals(IMAGE, TesterStandIn.current.firmwareName);
        assertArrayEquals(Files.readAllBytes(image.toPath()), TesterStandIn.current.firmware);
    }

    @Test
    public void aPickedLocalFileIsSentToTheTester() throws Exception {
        TesterHost.startAndConnect();
        UpgradeActivity screen = TesterHost.start(UpgradeActivity.class, new Intent());
        // The image must exist on external storage before the picker lists it; REPLACE_EXISTING
        // lets a rerun overwrite the copy.
        File folder = new File(Environment.getExternalStorageDirectory(), "sampleco/firmware");
        folder.mkdirs();
        Files.copy(Paths.get("stubs/firmware", IMAGE), new File(folder, IMAGE).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        screen.findViewById(R.id.bt_select).performClick();
        // The select button starts the picker for a result; the recorded intent is used both to
        // build the picker and to deliver its result.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        FileSelectorActivity picker = Robolectric.buildActivity(FileSelectorActivity.class, pick).setup().get();
        // The first entry of the picker's list is clicked as the image.
        shadowOf(picker.getListView()).performItemClick(0);
        // The picker's result intent is handed to the screen as Android would on return, so the
        // screen learns the chosen path.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        screen.findViewById(R.id.bt_upgrade).performClick();
        TesterHost.waitFor(() -> TesterStandIn.current.firmware != null, 30000);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/firmware", IMAGE)), TesterStandIn.current.firmware);
        // A negative timeout keeps the looper running for five seconds and returns, so a second
        // transfer would have time to show up in the count below.
        TesterHost.waitFor(() -> false, -5000);                                    // one transfer, finished
        // Exactly one 0xFD request must reach the tester, and the log must end on the
        // send-completed text.
        assertEquals(1, java.util.Collections.frequency(TesterStandIn.current.requests, 0xFD));
        assertEquals(screen.getString(R.string.tip_send_completed), ((TextView) screen.findViewById(R.id.tv_log)).getText().toString());
    }

    @Test
    public void aFileThatIsNoBinIsRefused() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "not firmware".getBytes());
        // A one-element array lets the anonymous callback write the code it receives.
        int[] code = {0};
        DeviceUpgradeOperation.getInstance().startUpgrade(notes.getPath(), new DeviceUpgradeOperation.StartUpgradeCallBack() {
            public void startConnect() {
            }

            public void startSend() {
            }

            public void progress(int progress) {
            }

            public void finish() {
            }

            public void onFail(int errorCode, String message) {
                code[0] = errorCode;
            }
        });
        // The code is read right after startUpgrade returns, so this passes only when the failure
        // is reported during that call.
        assertEquals(-3, code[0]);
        // The operation is a singleton, so it is closed to leave no state for later tests.
        DeviceUpgradeOperation.getInstance().close();
    }

    @Test
    public void withoutUsbPowerTheUpgradeModeIsRefused() throws Exception {
        // The image is placed in the cache beforehand so the download screen counts it as
        // downloaded and the click goes straight to upgrade mode.
        Files.copy(Paths.get("stubs/firmware", IMAGE), new File(RuntimeEnvironment.getApplication().getCacheDir(), IMAGE).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);                 // downloaded before
        TesterHost.startAndConnect();
        // usbPower is set to false in TesterStandIn's data after the connection and before the
        // screen opens.
        TesterStandIn.current.data.put("firmware", new org.json.JSONObject().put("usbPower", false));
        DownloadActivity screen = TesterHost.start(DownloadActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.lv_list);
        // The wait covers both the row being laid out and its checkbox being checked, that is, the
        // cached image being recognised.
        TesterHost.waitFor(() -> list.getChildCount() == 1 && ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_checkbook)).isChecked(), 10000);
        ((Button) list.getChildAt(0).findViewById(R.id.btn_download)).performClick();
        // Passes once a dialog is showing whose texts include the expected message.
        TesterHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TesterHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请插入USB供电后，才能进行固件升级"), 10000);
    }
}
