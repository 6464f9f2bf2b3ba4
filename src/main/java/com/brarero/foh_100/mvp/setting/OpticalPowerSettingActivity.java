/*
 * Shows a switch for the optical power option, keeps its value in SharedPreferenceUtils, and on
 * create sends a system read request to the service.
 */
package com.brarero.foh_100.mvp.setting;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.SharedPreferenceUtils;

public class OpticalPowerSettingActivity extends AppCompatActivity {

    private Switch opticalPowerSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.system));

        opticalPowerSwitch = (Switch) findViewById(R.id.setting_optical_power_switch);
        opticalPowerSwitch.setChecked(SharedPreferenceUtils.getOpticalPower());

        // The label is picked from the stored value so it matches the switch state set just above.
        String result = getString(SharedPreferenceUtils.getOpticalPower() ? R.string.setting_optical_power_on : R.string.setting_optical_power_off);
        opticalPowerSwitch.setText(result);
        opticalPowerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle updates the label and persists the new value at once; no other step
                // is needed to save it.
                opticalPowerSwitch.setText(isChecked ? R.string.setting_optical_power_on : R.string.setting_optical_power_off);
                SharedPreferenceUtils.setOpticalPower(isChecked);
            }
        });
    }
}
