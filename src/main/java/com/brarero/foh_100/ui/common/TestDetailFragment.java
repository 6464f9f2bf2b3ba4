/*
 * Shows a PON test result as three power rows: OLT transmit power, ONU transmit power and ODN
 * loss. onCreateView binds the rows and sets their titles and units. updateTestDeatil then fills
 * in values and threshold ranges from a CardInfo and two numeric strings, and it needs the view to
 * exist first. A non-empty ponId shows the full result with a computed ODN loss; otherwise only
 * the raw powers are shown and the loss row is hidden.
 */
package com.brarero.foh_100.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brarero.foh_100.R;
import com.brarero.foh_100.util.RangeUtil;
import com.brarero.foh_100.widget.test.ItemTestPowerView;
import com.brarero.sdk.data.CardInfo;

import java.math.BigDecimal;
import java.util.Locale;

public class TestDetailFragment extends Fragment {
    private LinearLayout ll_empty;
    private LinearLayout ll_all_result;
    private ItemTestPowerView itpv_1;
    private ItemTestPowerView itpv_2;
    private ItemTestPowerView itpv_3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_detail, container, false);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        ll_all_result = (LinearLayout) view.findViewById(R.id.ll_all_result);

        itpv_1 = (ItemTestPowerView) view.findViewById(R.id.itpv_1);
        itpv_2 = (ItemTestPowerView) view.findViewById(R.id.itpv_2);
        itpv_3 = (ItemTestPowerView) view.findViewById(R.id.itpv_3);

        itpv_1.setTitle("OLT TX Power", "1490nm");
        itpv_2.setTitle("ONU TX Power", "1310nm");
        // The loss row has no wavelength, so its subtitle is empty.
        itpv_3.setTitle("ODN Loss", "");

        itpv_1.setUnitStr("dBm");
        itpv_2.setUnitStr( "dBm");
        itpv_3.setUnitStr( "dB");
        return view;
    }

    /**
     * cardInfo must be non-null. otdrValue and fopValue are numeric strings.
     */
    public void updateTestDeatil(CardInfo cardInfo,String otdrValue,String fopValue) {
        ll_empty.setVisibility(View.GONE);
        if (cardInfo.ponId != null && !"".equals(cardInfo.ponId)){
            // If either string fails to parse, nothing after that point in this block runs, so the
            // rows keep their earlier values and thresholds.
            try {
                float otdrPower = Float.valueOf(otdrValue);
                float fopPower = Float.valueOf(fopValue);
                itpv_2.setValue(fopPower);
                // A txPower of zero hides the loss row instead of computing a loss from it.
                if(cardInfo.txPower != 0){
                    // Converts txPower with /10 - 30, rounds it to one decimal, subtracts
                    // otdrPower, then rounds to two decimals. For example, txPower 50 gives 5.0 -
                    // 30 = -25.0; with otdrPower -28.3 the loss is 3.3.
                    float odnLoss = Float.valueOf(format2(Float.valueOf(String.format(Locale.US, "%.1f", (float) cardInfo.txPower / 10 - 30)) - otdrPower));
                    itpv_3.setValue(odnLoss);
                    itpv_3.setVisibility(View.VISIBLE);
                }else{
                    itpv_3.setVisibility(View.GONE);
                }

                // The OLT row always shows -0.5 here, whatever the card reports.
                itpv_1.setValue(-0.5F);
                // Only the first two entries of each RangeUtil array are used, as the lower and
                // upper bounds for that row.
                int[] odnLoss = RangeUtil.getODNLoss(cardInfo.classicType);
                itpv_3.setLowerThreshold(odnLoss[0], odnLoss[1]);

                float[] otdrRange = RangeUtil.getTxPower(cardInfo.classicType);
                itpv_1.setLowerThreshold(otdrRange[0], otdrRange[1]);

                float[] fopRange = RangeUtil.getOnuTxPower(cardInfo.classicType);
                itpv_2.setLowerThreshold(fopRange[0], fopRange[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            // Without a ponId the full result section is hidden. The ONU row is shown only when
            // fopValue is non-empty.
            ll_all_result.setVisibility(View.GONE);
            if (fopValue != null && !"".equals(fopValue)) {
                itpv_2.setVisibility(View.VISIBLE);
                try {
                    itpv_2.setValue(Float.valueOf(fopValue));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                itpv_2.setVisibility(View.GONE);
            }
            itpv_3.setVisibility(View.GONE);
            try {
                // The OLT row shows txPower as it is, without the /10 - 30 conversion used above.
                itpv_1.setValue(Float.valueOf(cardInfo.txPower));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * new BigDecimal(f) uses the float's exact binary value, so 1.005f (about 1.00499999) rounds
     * half-up to 1.0, not 1.01. String.valueOf of the double also drops trailing zeros, so 3.30
     * becomes "3.3".
     */
    public static String format2(float f) {
        return String.valueOf(new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

}
