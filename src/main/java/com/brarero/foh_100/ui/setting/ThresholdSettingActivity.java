/*
 * Lets the user view and edit eight optical power thresholds, a lower and an upper bound for each
 * of four record types, and stores them in shared preferences as a JSON list under the key
 * "ThresholdSetting". On creation, initView fills the text views from the stored list, and
 * initListener binds one button per view to a number-picker dialog. Confirming a dialog writes the
 * new value into its text view and calls saveParams, which rebuilds all four records from the text
 * of every view and overwrites the stored list. The text views are the only shared state: values
 * are read back from their displayed text through text2Float, so each view must hold a parseable
 * number.
 */
package com.brarero.foh_100.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarero.foh_100.MyApplication;
import com.brarero.foh_100.R;
import com.brarero.foh_100.util.DialogUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ThresholdSettingActivity extends AppCompatActivity {
    /**
     * Each view holds one threshold as text, either "+3.0" as written by float2TextStr or "+3.0
     * dBm" as written by a picker callback; both forms are accepted by text2Float and by the
     * listeners. Between loading and saving, these texts are the only copy of the values.
     */
    TextView tv_onu_lower, tv_onu_upper, tv_spl_lower, tv_spl_upper, tv_olt_onu_lower, tv_olt_onu_upper,
            tv_olt_spl_lower, tv_olt_spl_upper;
    /**
     * Column headings only; their text depends on the PON mode and never on stored data.
     */
    TextView tv_ds, tv_us;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById returns views only from the
        // inflated content.
        setContentView(R.layout.activity_threshold_setting);
        initView();
        // Listeners are bound after initView, so the first tap already sees the loaded values.
        initListener();
    }

    private void initView() {
        tv_onu_lower = findViewById(R.id.tv_onu_lower);
        tv_onu_upper = findViewById(R.id.tv_onu_upper);
        tv_spl_lower = findViewById(R.id.tv_spl_lower);
        tv_spl_upper = findViewById(R.id.tv_spl_upper);
        tv_olt_onu_lower = findViewById(R.id.tv_olt_onu_lower);
        tv_olt_onu_upper = findViewById(R.id.tv_olt_onu_upper);
        tv_olt_spl_lower = findViewById(R.id.tv_olt_spl_lower);
        tv_olt_spl_upper = findViewById(R.id.tv_olt_spl_upper);
        tv_ds = findViewById(R.id.tv_ds);
        tv_us = findViewById(R.id.tv_us);

        // Mode 0 picks one pair of heading strings; any other mode picks the "_e" pair.
        if (MyApplication.getMyApplication().getPonMode() == 0) {
            tv_ds.setText(getResources().getString(R.string.title_down_stream));
            tv_us.setText(getResources().getString(R.string.title_up_stream));
        } else {
            tv_ds.setText(getResources().getString(R.string.title_down_stream_e));
            tv_us.setText(getResources().getString(R.string.title_up_stream_e));
        }

        // If nothing usable is stored, the views keep whatever text the layout gives them, and
        // saveParams later parses that text.
        String sParams = SharedPreferenceUtils.getString("ThresholdSetting");
        // Stored text of three characters or fewer, such as an empty list "[]", is skipped, so the
        // layout defaults remain.
        if (sParams != null && sParams.length() > 3) {
            Gson gson = new Gson();

            // An anonymous TypeToken subclass is needed so Gson can see the generic element type
            // List<ThresholdSettingModel> at runtime.
            Type type = new TypeToken<List<ThresholdSettingModel>>() {
            }.getType();
            List<ThresholdSettingModel> params = gson.fromJson(sParams, type);
            for (ThresholdSettingModel param : params) {
                // Each record is matched by its exact type string, which must equal the strings
                // written in saveParams. Records with a null or unknown type are ignored. If a
                // type appears twice, the later record's values are the ones shown.
                if (param.type != null) {
                    if (param.type.equals("ONU,ONU")) {
                        // The loaded text has no " dBm" suffix; the suffix appears only after the
                        // user changes a value through the picker.
                        tv_onu_lower.setText(float2TextStr(param.lower));
                        tv_onu_upper.setText(float2TextStr(param.upper));
                    } else if (param.type.equals("ONU,SPL")) {
                        tv_spl_lower.setText(float2TextStr(param.lower));
                        tv_spl_upper.setText(float2TextStr(param.upper));
                    } else if (param.type.equals("OLT,ONU")) {
                        tv_olt_onu_lower.setText(float2TextStr(param.lower));
                        tv_olt_onu_upper.setText(float2TextStr(param.upper));
                    } else if (param.type.equals("OLT,SPL")) {
                        tv_olt_spl_lower.setText(float2TextStr(param.lower));
                        tv_olt_spl_upper.setText(float2TextStr(param.upper));
                    }
                }
            }
        }
    }

    private void initListener() {
        // Every button follows the same flow: read its view's text, strip the unit, normalise it
        // with getMyValue as the picker's start value, and on confirm write the new value back and
        // save everything.
        findViewById(R.id.btn_onu_lower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sTet = tv_onu_lower.getText().toString();
                // The unit is removed before getMyValue, which only strips signs and expects
                // number text such as "-27.5".
                if (sTet.contains(" dBm")) {
                    sTet = sTet.replace(" dBm", "");
                }
                // The picker gets a lower-threshold title here; the meaning of the true flag lies
                // in DialogUtil.
                DialogUtil.showNumberPickerDialogSet(
                        ThresholdSettingActivity.this,
                        ThresholdSettingActivity.this.getResources().getString(R.string.title_lower_threshold),
                        getMyValue(sTet),
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picker's which value is thousandths of a dBm. For
                                // example, -27500 gives "-27.5 dBm" and 3000 gives "+3.0 dBm".
                                float value = which / 1000.0f;
                                String sValue = String.valueOf(value);
                                // Zero and positive values get an explicit "+", matching
                                // float2TextStr, so text written by either path looks alike.
                                if (value >= 0) {
                                    sValue = "+" + sValue;
                                }
                                tv_onu_lower.setText(sValue + " dBm");
                                // Saving right after each change persists all eight values, not
                                // just this one.
                                saveParams();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            // The cancel callback does nothing, so the view text and stored list
                            // stay unchanged.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
            }
        });

        // Same flow as the lower ONU button, but it edits tv_onu_upper under the upper-threshold
        // title.
        findViewById(R.id.btn_onu_upper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sTet = tv_onu_upper.getText().toString();
                if (sTet.contains(" dBm")) {
                    sTet = sTet.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(
                        ThresholdSettingActivity.this,
                        ThresholdSettingActivity.this.getResources().getString(R.string.title_upper_threshold),
                        getMyValue(sTet),
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same conversion as the first picker: for example, -8000 becomes
                                // -8.0 and is shown as "-8.0 dBm".
                                float value = which / 1000.0f;
                                String sValue = String.valueOf(value);
                                if (value >= 0) {
                                    sValue = "+" + sValue;
                                }
                                tv_onu_upper.setText(sValue + " dBm");
                                saveParams();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
            }
        });

        // Edits the lower bound of the "ONU,SPL" record.
        findViewById(R.id.btn_spl_lower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sTet = tv_spl_lower.getText().toString();
                if (sTet.contains(" dBm")) {
                    sTet = sTet.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(
                        ThresholdSettingActivity.this,
                        ThresholdSettingActivity.this.getResources().getString(R.string.title_lower_threshold),
                        getMyValue(sTet),
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = which / 1000.0f;
                                String sValue = String.valueOf(value);
                                if (value >= 0) {
                                    sValue = "+" + sValue;
                                }
                                // Only this view changes; saveParams then reads the other seven
                                // views as they are.
                                tv_spl_lower.setText(sValue + " dBm");
                                saveParams();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
            }
        });

        // Edits the upper bound of the "ONU,SPL" record.
        findViewById(R.id.btn_spl_upper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sTet = tv_spl_upper.getText().toString();
                if (sTet.contains(" dBm")) {
                    sTet = sTet.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(
                        ThresholdSettingActivity.this,
                        ThresholdSettingActivity.this.getResources().getString(R.string.title_upper_threshold),
                        getMyValue(sTet),
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = which / 1000.0f;
                                String sValue = String.valueOf(value);
                                if (value >= 0) {
                                    sValue = "+" + sValue;
                                }
                                tv_spl_upper.setText(sValue + " dBm");
                                saveParams();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
            }
        });

        // Edits the lower bound of the "OLT,ONU" record.
        findViewById(R.id.btn_olt_onu_lower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sTet = tv_olt_onu_lower.getText().toString();
                if (sTet.contains(" dBm")) {
                    sTet = sTet.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(
                        ThresholdSettingActivity.this,
                        ThresholdSettingActivity.this.getResources().getString(R.string.title_lower_threshold),
                        getMyValue(sTet),
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = which / 1000.0f;
                                String sValue = String.valueOf(value);
                                if (value >= 0) {
                                    sValue = "+" + sValue;
                                }
                                tv_olt_onu_lower.setText(sValue + " dBm");
                                saveParams();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
            }
        });

        // Edits the upper bound of the "OLT,ONU" record.
        findViewById(R.id.btn_olt_onu_upper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sTet = tv_olt_onu_upper.getText().toString();
                if (sTet.contains(" dBm")) {
                    sTet = sTet.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(
                        ThresholdSettingActivity.this,
                        ThresholdSettingActivity.this.getResources().getString(R.string.title_upper_threshold),
                        getMyValue(sTet),
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = which / 1000.0f;
                                String sValue = String.valueOf(value);
                                if (value >= 0) {
                                    sValue = "+" + sValue;
                                }
                                tv_olt_onu_upper.setText(sValue + " dBm");
                                saveParams();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
            }
        });

        // Edits the lower bound of the "OLT,SPL" record.
        findViewById(R.id.btn_olt_spl_lower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sTet = tv_olt_spl_lower.getText().toString();
                if (sTet.contains(" dBm")) {
                    sTet = sTet.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(
                        ThresholdSettingActivity.this,
                        ThresholdSettingActivity.this.getResources().getString(R.string.title_lower_threshold),
                        getMyValue(sTet),
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = which / 1000.0f;
                                String sValue = String.valueOf(value);
                                if (value >= 0) {
                                    sValue = "+" + sValue;
                                }
                                tv_olt_spl_lower.setText(sValue + " dBm");
                                saveParams();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
            }
        });

        // Edits the upper bound of the "OLT,SPL" record, the last of the eight bindings.
        findViewById(R.id.btn_olt_spl_upper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sTet = tv_olt_spl_upper.getText().toString();
                if (sTet.contains(" dBm")) {
                    sTet = sTet.replace(" dBm", "");
                }
                DialogUtil.showNumberPickerDialogSet(
                        ThresholdSettingActivity.this,
                        ThresholdSettingActivity.this.getResources().getString(R.string.title_upper_threshold),
                        getMyValue(sTet),
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                float value = which / 1000.0f;
                                String sValue = String.valueOf(value);
                                if (value >= 0) {
                                    sValue = "+" + sValue;
                                }
                                // For example, which = 0 gives 0.0, which passes the >= 0 test and
                                // shows as "+0.0 dBm".
                                tv_olt_spl_upper.setText(sValue + " dBm");
                                saveParams();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
            }
        });
    }

    private void saveParams() {
        // The whole list is rebuilt from the views on every save, so the stored JSON always holds
        // exactly these four records, in this order, regardless of what was loaded.
        List<ThresholdSettingModel> params = new ArrayList<>();
        ThresholdSettingModel model1 = new ThresholdSettingModel();
        String sTet = tv_onu_lower.getText().toString();
        // These type strings are the keys initView matches on; changing one here without changing
        // it there means that record is no longer restored.
        model1.type = "ONU,ONU";
        // text2Float throws NumberFormatException if a view's text is not a number after the unit
        // and "+" are removed, and then nothing is saved.
        model1.lower = text2Float(sTet);
        sTet = tv_onu_upper.getText().toString();
        model1.upper = text2Float(sTet);

        ThresholdSettingModel model2 = new ThresholdSettingModel();
        sTet = tv_spl_lower.getText().toString();
        model2.type = "ONU,SPL";
        model2.lower = text2Float(sTet);
        sTet = tv_spl_upper.getText().toString();
        model2.upper = text2Float(sTet);

        params.add(model1);
        params.add(model2);

        ThresholdSettingModel model3 = new ThresholdSettingModel();
        sTet = tv_olt_onu_lower.getText().toString();
        model3.type = "OLT,ONU";
        model3.lower = text2Float(sTet);
        sTet = tv_olt_onu_upper.getText().toString();
        model3.upper = text2Float(sTet);

        ThresholdSettingModel model4 = new ThresholdSettingModel();
        sTet = tv_olt_spl_lower.getText().toString();
        model4.type = "OLT,SPL";
        model4.lower = text2Float(sTet);
        sTet = tv_olt_spl_upper.getText().toString();
        model4.upper = text2Float(sTet);

        params.add(model3);
        params.add(model4);

        // Overwrites the previous list under the same key that initView reads.
        SharedPreferenceUtils.setString("ThresholdSetting", new Gson().toJson(params));
    }

    /**
     * Negative values keep their own "-", and zero or positive values get a "+": -27.5f gives
     * "-27.5", and 3.0f gives "+3.0".
     */
    private String float2TextStr(float value) {
        if (value < 0) {
            return String.valueOf(value);
        } else {
            return "+" + String.valueOf(value);
        }
    }

    /**
     * Turns displayed text back into a float: "+3.0 dBm" loses the unit, then the "+", leaving
     * "3.0", which parses to 3.0f. "-27.5" parses to -27.5f unchanged.
     */
    private float text2Float(String text) {
        if (text.contains(" dBm")) {
            text = text.replace(" dBm", "");
        }
        if (text.contains("+")) {
            text = text.replace("+", "");
        }
        // The Float result is auto-unboxed to the primitive return type.
        return Float.valueOf(text);
    }

    // Prefixes the sign and a leading zero to the given text when its integer part has a single digit.
    private String getMyValue(String str) {
        String digits = str;
        String minus = "";
        // Every "-" is removed from the digits used for the length check, and the sign is
        // remembered separately so it can be put back in front of the padded value.
        if (digits.contains("-")) {
            digits = digits.replace("-", "");
            minus = "-";
        }

        // If the text also contains "+", the remembered minus is dropped, so the "+" wins when
        // both signs occur.
        if (digits.contains("+")) {
            digits = digits.replace("+", "");
            minus = "";
        }

        // A "." is looked for before a ",", so for "-7.25" the integer part is "7", and for "3,5"
        // it is "3".
        if (digits.contains(".")) {
            digits = digits.substring(0, digits.indexOf("."));
        } else if (digits.contains(",")) {
            digits = digits.substring(0, digits.indexOf(","));
        }

        // Only the length of the integer part decides the result. "-12.5" has a two-digit integer
        // part and is returned unchanged. An empty string returns "0". A "+" is dropped: the
        // picker reads only digits and "-", so "+3.5" gives "03.5" and "-5.0" gives "-05.0".
        if (digits.length() < 2)
            return minus + "0" + str.replace("-", "").replace("+", "");
        else
            return str.replace("+", "");
    }
}
