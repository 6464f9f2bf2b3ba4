package com.brarero.foh_100.mvp.otdr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.sdk.util.ToastUtil;

/**
 * The OTDR test parameters, returned as the "params" extra: eight integers separated by one space
 * (wavelength nm, 0, pulse width in ps, range m, test time s, group index x10000, 0, 4444 for an
 * automatic test or 0).
 */
public class OTDRSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otdr_setting_activity);
        findViewById(R.id.otdr_setting_ok).setOnClickListener(v -> {
            String params;
            try {
                params = number(R.id.et_wavelength) + " 0 "
                        + number(R.id.et_pulse) * 1000 + " "
                        + number(R.id.et_range) + " "
                        + number(R.id.et_time) + " "
                        + Math.round(Double.parseDouble(text(R.id.et_ior)) * 10000) + " 0 "
                        + (((CheckBox) findViewById(R.id.cb_auto)).isChecked() ? 4444 : 0);
            } catch (NumberFormatException e) {
                ToastUtil.getInstance().toastShowL("The parameters cannot be empty");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("params", params));
            finish();
        });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private int number(int id) {
        return Integer.parseInt(text(id));
    }
}
