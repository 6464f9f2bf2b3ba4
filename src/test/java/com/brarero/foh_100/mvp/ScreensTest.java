/*
 * Robolectric tests that drive each screen with the ShadowTesterDevice shadow in place of the
 * device link. Tests that need device data first call TesterHost.startAndConnect or launch. They
 * then poll with TesterHost.waitFor until the screen shows a reply, because the data arrives
 * through posted messages rather than synchronously. Settings and report tests build activities
 * directly with Robolectric.buildActivity and check SharedPreferenceUtils or the shadow WebView.
 * The @After method closes the link so no test inherits another's connection.
 */
package com.brarero.foh_100.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.logmanager.LogcatManagerActivity;
import com.brarero.foh_100.mvp.point.MeasuringPointActivity;
import com.brarero.foh_100.mvp.ponmode.SetPonModeActivity;
import com.brarero.foh_100.mvp.setting.OpticalPowerSettingActivity;
import com.brarero.foh_100.mvp.system.SystemActivity;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.foh_100.ui.TestActivity;
import com.brarero.foh_100.ui.common.TestDetailFragment;
import com.brarero.foh_100.ui.pdf.PdfActivity;
import com.brarero.foh_100.ui.setting.ThresholdSettingActivity;
import com.brarero.sdk.ShadowTesterDevice;
import com.brarero.sdk.TesterHost;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.LogcatHelper;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.shawnlin.numberpicker.NumberPicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

/** The screens the host starts: system info, logs, PON mode, settings, measuring point, report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTesterDevice.class)
public class ScreensTest {

    @After
    public void closeLink() {
        // JUnit runs this after every test, passed or failed, so each test starts without an open
        // link.
        TesterHost.closeLink();
    }

    private static String text(android.app.Activity a, int id) {
        // A wrong id throws: ClassCastException for a view that is not a TextView,
        // NullPointerException for none.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void systemInfoShowsTheCardAndFiveTapsOpenTheLogManager() {
        // The link is up before SystemActivity starts, so its card-info request gets an answer.
        TesterHost.startAndConnect();
        SystemActivity screen = TesterHost.start(SystemActivity.class, new Intent());
        // Waits up to 10 s for the version text; the card fields below come from the same reply.
        TesterHost.waitFor(() -> "V1_210315_01".equals(text(screen, R.id.system_show_version_tv)), 10000);
        // The dash-separated upper-case form is what StringUtil.bytesToMac2 produces.
        assertEquals("00-1A-2B-3C-4D-5E", text(screen, R.id.system_show_card_mac_tv));
        assertEquals("192.168.1.10", text(screen, R.id.system_show_card_ip_tv));
        assertEquals("GPON", text(screen, R.id.system_show_card_pon_type_tv));
        assertTrue(text(screen, R.id.system_show_pon_id_version_tv).contains("PON0001"));
        for (int i = 0; i < 5; i++) {
            // Spaces the five clicks 100 ms apart on the clock before each one.
            SystemClock.sleep(100);
            screen.findViewById(R.id.system_version).performClick();
        }
        // The shadow records the started intent without running the activity, so only its class
        // name is checked.
        assertEquals(LogcatManagerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLogSwitchIsKeptAndClearingDeletesTheLogs() throws Exception {
        // No link is needed here; setup() runs the activity through create, start and resume.
        LogcatManagerActivity screen = Robolectric.buildActivity(LogcatManagerActivity.class).setup().get();
        Switch logSwitch = screen.findViewById(R.id.log_manager_logcat_switch);
        // setChecked fires the switch listener, which is what stores the flag read on the next
        // line.
        logSwitch.setChecked(true);
        assertTrue(SharedPreferenceUtils.get());
        // The file goes in the same folder FileManagerUtils.clearLog empties, so its removal shows
        // the clear worked.
        File log = new File(LogcatHelper.getLogDir(screen), "old.log");
        log.getParentFile().mkdirs();
        assertTrue(log.createNewFile());
        screen.findViewById(R.id.log_manager_clear_log_btn).performClick();
        // Clearing may finish after the click returns, so the test waits for the completion toast
        // before checking the file.
        TesterHost.waitFor(() -> "删除日志完成".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(log.exists());
    }

    @Test
    public void aPonModeSwitchIsConfirmedByTheNextCardInfo() {
        TesterHost.startAndConnect();
        SetPonModeActivity screen = TesterHost.start(SetPonModeActivity.class, new Intent());
        // The mode text ends with the current mode, which the device reports as GPON at first.
        TesterHost.waitFor(() -> text(screen, R.id.pon_mode_show).endsWith("GPON"), 10000);
        // The click asks the device to switch; the screen changes only when a later card-info
        // reply reports EPON.
        screen.findViewById(R.id.pon_mode_set).performClick();
        TesterHost.waitFor(() -> text(screen, R.id.pon_mode_show).endsWith("EPON"), 15000);
        // After the switch the button offers the other mode.
        assertEquals(screen.getString(R.string.pon_click_gpon), text(screen, R.id.pon_mode_set));
    }

    @Test
    public void theOpticalPowerSwitchIsKept() {
        OpticalPowerSettingActivity screen = Robolectric.buildActivity(OpticalPowerSettingActivity.class).setup().get();
        Switch power = screen.findViewById(R.id.setting_optical_power_switch);
        // Preferences start empty in each Robolectric test, so flipping the default false stores
        // true.
        power.setChecked(!SharedPreferenceUtils.getOpticalPower());
        assertTrue(SharedPreferenceUtils.getOpticalPower());
        // The switch text follows the stored state.
        assertEquals(screen.getString(R.string.setting_optical_power_on), power.getText().toString());
    }

    @Test
    public void aPickedThresholdIsShownAndSaved() throws Exception {
        ThresholdSettingActivity screen = Robolectric.buildActivity(ThresholdSettingActivity.class).setup().get();
        // Each button opens a picker dialog; getLatestDialog returns the one just shown.
        screen.findViewById(R.id.btn_onu_lower).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(2);     // -27.0 -> -25.0
        ((NumberPicker) dialog.findViewById(R.id.number_picker1)).setValue(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the main-thread work the positive button posted before the text is read.
        TesterHost.idle();
        assertEquals("-25.0 dBm", text(screen, R.id.tv_onu_lower));
        // Thresholds are kept as a JSON array string under "ThresholdSetting", and the first
        // element holds the lower bound set above.
        JSONObject saved = new org.json.JSONArray(SharedPreferenceUtils.getString("ThresholdSetting")).getJSONObject(0);
        assertEquals(-25.0, saved.getDouble("lower"), 1e-6);

        screen.findViewById(R.id.btn_onu_upper).performClick();                   // -8.0 -> +3.5
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker11)).setValue(0);
        ((NumberPicker) dialog.findViewById(R.id.number_picker1)).setValue(3);
        ((NumberPicker) dialog.findViewById(R.id.number_picker2)).setValue(5);
        // Picker values 0, 3 and 5 are what the assertion below expects to show as +3.5.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TesterHost.idle();
        assertEquals("+3.5 dBm", text(screen, R.id.tv_onu_upper));
        screen.findViewById(R.id.btn_onu_upper).performClick();                   // opens again on +3.5
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reopening reads the saved value back into the pickers, so the digits chosen before
        // reappear.
        assertEquals(3, ((NumberPicker) dialog.findViewById(R.id.number_picker1)).getValue());
        assertEquals(5, ((NumberPicker) dialog.findViewById(R.id.number_picker2)).getValue());
    }

    @Test
    public void theMeasuringPointShowsTheOnusPowers() {
        TesterHost.launch(MainActivity.class, new Intent());                    // the home polling runs
        UserInfo onu = new UserInfo();
        // onuId and total are the only fields set; the screen uses them to pick the ONU it reads.
        onu.onuId = 1;
        onu.total = 3;
        Bundle extras = new Bundle();
        extras.putParcelable("userinfo", onu);
        // Built directly rather than through TesterHost.start; it relies on the link MainActivity
        // opened.
        MeasuringPointActivity screen = Robolectric.buildActivity(MeasuringPointActivity.class,
                new Intent().putExtras(extras)).setup().get();
        Object view = screen.findViewById(R.id.measuring_measuring_point_view);
        // oltPower is a private field of the custom view, read by reflection, and stays null until
        // a power reading arrives.
        TesterHost.waitFor(() -> ReflectionHelpers.getField(view, "oltPower") != null, 10000);
        // A leading minus is the negative dBm text a real reading gives.
        assertTrue(((String) ReflectionHelpers.getField(view, "oltPower")).startsWith("-"));
    }

    @Test
    public void theTopologyAndTheTestDetailShow() {
        // isShown is true only when the view and every ancestor are visible and attached to a
        // window.
        assertTrue(Robolectric.buildActivity(TestActivity.class).setup().get().findViewById(R.id.ponTopologyView).isShown());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestDetailFragment page = new TestDetailFragment();
        // commitNow attaches the fragment synchronously, so getView() is ready for the lookups
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // An empty JSON object gives a card with default fields, and the test sets the two it
        // needs by hand.
        CardInfo card = new CardInfo(new JSONObject());
        card.ponId = "PON0001";
        card.txPower = 350;                                                         // 35.0 - 30 = 5 dBm
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);                                          // a decimal comma
        try {
            // The German locale checks that "-20" and "2.5" still work where a decimal comma is
            // the default; finally restores the locale for later tests.
            page.updateTestDeatil(card, "-20", "2.5");
        } finally {
            Locale.setDefault(locale);
        }
        Object loss = page.getView().findViewById(R.id.itpv_3);
        // The expected loss is the card's 5 dBm minus -20 dBm, which is 25.
        assertEquals(25.0f, (float) ReflectionHelpers.getField(loss, "measuredValue"), 1e-3);
        View bar = page.getView().findViewById(R.id.itpv_2);                       // its bar segments are drawn
        // The segment widths are positive only after layout, so the test waits up to 2 s for a
        // layout pass.
        TesterHost.waitFor(() -> bar.findViewById(R.id.tv_1).getWidth() > 0 && bar.findViewById(R.id.tv_2).getWidth() > 0, 2000);
    }

    @Test
    public void theReportPageIsFilledFromTheExtras() {
        // The ONU extra is a JSON string with a title and parallel keyStr and valStr arrays.
        Intent intent = new Intent().putExtra("result", "PASS")
                .putExtra("ONU", "{\"title\":\"onu\",\"keyStr\":[\"SN\"],\"valStr\":[\"HWTC1a2b3c4d\"]}");
        PdfActivity screen = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        assertEquals("file:///android_asset/pdf/pdf.html", shadowOf(web).getLastLoadedUrl());  // the app's own page
        // Neither file-URL access setting may be on for the asset page.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs() || web.getSettings().getAllowFileAccessFromFileURLs());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);             // filled at the second 100
        // The page is filled through a javascript: URL. The title and each array are passed as
        // JSON string literals, so ["SN"] arrives as "[\"SN\"]".
        assertEquals("javascript:addTopTable2(\"ONU\",\"[\\\"SN\\\"]\",\"[\\\"HWTC1a2b3c4d\\\"]\")",
                shadowOf(web).getLastLoadedUrl());
    }
}
