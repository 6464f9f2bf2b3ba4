/*
 * Builds and shows the app's modal Android dialogs: plain alerts, an ONU detail card for a PON
 * port, option and tip prompts, a horizontal progress bar, and digit-picker dialogs for entering
 * numbers. Each method inflates or builds its view, fills it, wires the button handlers and calls
 * show() itself, so callers only pass listeners and get results back through them. The
 * number-picker dialogs report the chosen value in the which argument of the OK listener, as an
 * integer scaled by 1000 rather than a button id. Only showProgressDialog returns its dialog,
 * which the caller then has to update and dismiss.
 */
package com.brarero.foh_100.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarero.foh_100.R;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.StringUtil;
import com.shawnlin.numberpicker.NumberPicker;

public abstract class DialogUtil {

    /**
     * Single-button alert: the button only dismisses, and the caller gets no callback.
     */
    public static void showCommonAlertDialog(Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Both listeners may be null. The OK handler does not call dismiss, but the dialog still
     * closes because AlertDialog buttons dismiss it after their handler runs. The cancel handler
     * dismisses first and then forwards the click.
     */
    public static void showCommonOkCancelAlertDialog(Context context, String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (okListener != null)
                    okListener.onClick(dialog, which);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cancelListener != null)
                    cancelListener.onClick(dialog, which);
            }
        });
        builder.show();
    }


    /**
     * Fills the ONU info layout for one port. The status text always shows state, coloured by
     * stateCode, and the ONU detail block is filled only when userInfo is non-null. The ReTest
     * button dismisses and then calls okListener without a null check, so callers must supply one.
     */
    public static void showOnuInfoDialog(Context context, int portId, int stateCode, String state, UserInfo userInfo, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The view is inflated with a null parent because AlertDialog provides the container when
        // setView runs.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_onu_info, null);
        TextView tvPort, tvStatus;
        tvPort = v.findViewById(R.id.tv_port);
        tvStatus = v.findViewById(R.id.tv_status);
        tvPort.setText("Port " + portId);
        tvStatus.setText(state);
        if (userInfo != null) {
            TextView tvOnuId, tvLoid,
                    tvSn,
                    tvPass,
                    tvMac,
                    tvPppoe1,
                    tvPppoe2,
                    tv1490lightReceive,
                    tv1310lightSend,
                    tvPppoe3;

            tvOnuId = v.findViewById(R.id.common_show_onu_id_tv);
            // Appending "" turns onuId into a String; if onuId is an int, setText(int) would
            // instead look it up as a string resource id.
            tvOnuId.setText(userInfo.onuId + "");
            tvLoid = v.findViewById(R.id.common_show_loid_tv);
            tvLoid.setText(userInfo.loid);
            tvSn = v.findViewById(R.id.common_show_sn_tv);
            tvSn.setText(userInfo.sn);
            tvPass = v.findViewById(R.id.common_show_pass_tv);
            tvPass.setText(userInfo.password);
            tvMac = v.findViewById(R.id.common_show_mac_tv);
            tvMac.setText(userInfo.mac);
            tvPppoe1 = v.findViewById(R.id.common_show_pppoe_account_tv1);
            tvPppoe2 = v.findViewById(R.id.common_show_pppoe_account_tv2);
            tvPppoe3 = v.findViewById(R.id.common_show_pppoe_account_tv3);
            tv1490lightReceive = v.findViewById(R.id.common_show_1490_r_optical_power_tv);
            tv1310lightSend = v.findViewById(R.id.common_show_1310_s_optical_power_tv);

            // A null account array blanks all three PPPoE fields. A non-null array must hold at
            // least three entries, because indexes 0 to 2 are read unconditionally.
            if (userInfo.pppoeAccounts == null) {
                tvPppoe1.setText("");
                tvPppoe2.setText("");
                tvPppoe3.setText("");
            } else {
                tvPppoe1.setText(userInfo.pppoeAccounts[0]);
                tvPppoe2.setText(userInfo.pppoeAccounts[1]);
                tvPppoe3.setText(userInfo.pppoeAccounts[2]);
            }

            // A power reading that StringUtil.is0 accepts is shown blank instead of as a number;
            // any other reading gets a dBm suffix.
            tv1490lightReceive.setText(StringUtil.is0(userInfo.onurxpwr) ? "" : userInfo.onurxpwr + "dBm");
            tv1310lightSend.setText(StringUtil.is0(userInfo.oltrxpwr) ? "" : (userInfo.oltrxpwr + "dBm"));
        }


        // The codes -1 and 1 to 8 are the ones CommandUtil.getStateCode produces. Any other value
        // leaves the layout's default text colour.
        if (stateCode == -1) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.colorBlack));
        } else if (stateCode == 1) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.lime_green));
        } else if (stateCode == 2) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.dark_orange));
        } else if (stateCode == 3) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.doder_blue));
        } else if (stateCode == 4) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.textColorGray));
        } else if (stateCode == 5) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.colorRed2));
        } else if (stateCode == 6) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else if (stateCode == 7) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.blue_violet));
        } else if (stateCode == 8) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.olive));
        }


        // GONE also removes the block's space, so a port without userInfo shows only its port and
        // status lines.
        LinearLayout llOnu = v.findViewById(R.id.ll_onu);
        if (userInfo == null)
            llOnu.setVisibility(View.GONE);
        builder.setView(v);
        builder.setNegativeButton("ReTest", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                okListener.onClick(dialog, which);
            }
        });

        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same card as the other overload, except that the action button is labelled button3Text
     * instead of ReTest.
     */
    public static void showOnuInfoDialog(Context context, int portId, int stateCode, String state, UserInfo userInfo, String button3Text, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_onu_info, null);
        TextView tvPort, tvStatus;
        tvPort = v.findViewById(R.id.tv_port);
        tvStatus = v.findViewById(R.id.tv_status);
        tvPort.setText("Port " + portId);
        tvStatus.setText(state);
        if (userInfo != null) {
            TextView tvOnuId, tvLoid,
                    tvSn,
                    tvPass,
                    tvMac,
                    tvPppoe1,
                    tvPppoe2,
                    tv1490lightReceive,
                    tv1310lightSend,
                    tvPppoe3;

            tvOnuId = v.findViewById(R.id.common_show_onu_id_tv);
            tvOnuId.setText(userInfo.onuId + "");
            tvLoid = v.findViewById(R.id.common_show_loid_tv);
            tvLoid.setText(userInfo.loid);
            tvSn = v.findViewById(R.id.common_show_sn_tv);
            tvSn.setText(userInfo.sn);
            tvPass = v.findViewById(R.id.common_show_pass_tv);
            tvPass.setText(userInfo.password);
            tvMac = v.findViewById(R.id.common_show_mac_tv);
            tvMac.setText(userInfo.mac);
            tvPppoe1 = v.findViewById(R.id.common_show_pppoe_account_tv1);
            tvPppoe2 = v.findViewById(R.id.common_show_pppoe_account_tv2);
            tvPppoe3 = v.findViewById(R.id.common_show_pppoe_account_tv3);
            tv1490lightReceive = v.findViewById(R.id.common_show_1490_r_optical_power_tv);
            tv1310lightSend = v.findViewById(R.id.common_show_1310_s_optical_power_tv);

            if (userInfo.pppoeAccounts == null) {
                tvPppoe1.setText("");
                tvPppoe2.setText("");
                tvPppoe3.setText("");
            } else {
                tvPppoe1.setText(userInfo.pppoeAccounts[0]);
                tvPppoe2.setText(userInfo.pppoeAccounts[1]);
                tvPppoe3.setText(userInfo.pppoeAccounts[2]);
            }
            tv1490lightReceive.setText(StringUtil.is0(userInfo.onurxpwr) ? "" : userInfo.onurxpwr + "dBm");
            tv1310lightSend.setText(StringUtil.is0(userInfo.oltrxpwr) ? "" : (userInfo.oltrxpwr + "dBm"));
        }


        if (stateCode == -1) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.colorBlack));
        } else if (stateCode == 1) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.lime_green));
        } else if (stateCode == 2) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.dark_orange));
        } else if (stateCode == 3) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.doder_blue));
        } else if (stateCode == 4) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.textColorGray));
        } else if (stateCode == 5) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.colorRed2));
        } else if (stateCode == 6) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else if (stateCode == 7) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.blue_violet));
        } else if (stateCode == 8) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.olive));
        }


        LinearLayout llOnu = v.findViewById(R.id.ll_onu);
        if (userInfo == null)
            llOnu.setVisibility(View.GONE);
        builder.setView(v);
        // okListener is again called after dismiss with no null check.
        builder.setNegativeButton(button3Text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                okListener.onClick(dialog, which);
            }
        });

        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Shows msg in a custom layout under the tip title. okListener must be non-null. It runs only
     * when OK is pressed, not when the dialog is cancelled with back, which the builder allows by
     * default.
     */
    public static void showTipUpgradeDialog(Context context, String msg, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.tip));
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_tip_dialog, null);
        TextView tv = v.findViewById(R.id.tv_msg);
        tv.setText(msg);
        builder.setView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                okListener.onClick(dialog, which);
            }
        });
        builder.show();
    }


    /**
     * The bar runs from 0 to 100 and starts at 0. Because it cannot be cancelled, the caller must
     * keep the returned dialog, advance it with setProgress and dismiss it when the work ends.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();
        return progressDialog;
    }


    /**
     * The two choices are plain buttons inside the inflated layout, not dialog buttons, so they do
     * not close the dialog by themselves. builder.show() is called before the handlers are
     * attached so that each handler can capture the dialog and dismiss it before calling its
     * listener. Neither listener is null-checked.
     */
    public static void showCheckOptionDialog(Context context, String port, View.OnClickListener emptyListener, View.OnClickListener testListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(port);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_check_option, null);
        builder.setView(v);
        AlertDialog dialog = builder.show();
        v.findViewById(R.id.btn_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                emptyListener.onClick(view);
            }
        });
        v.findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                testListener.onClick(view);
            }
        });
    }

    /**
     * Same as the other overload, but testEmpty and test replace the labels of the two layout
     * buttons.
     */
    public static void showCheckOptionDialog(Context context, String port, String testEmpty, String test, View.OnClickListener emptyListener, View.OnClickListener testListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(port);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_check_option, null);
        builder.setView(v);
        AlertDialog dialog = builder.show();
        Button btn1 = v.findViewById(R.id.btn_empty);
        btn1.setText(testEmpty);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                emptyListener.onClick(view);
            }
        });
        Button btn2 = v.findViewById(R.id.btn_test);
        btn2.setText(test);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                testListener.onClick(view);
            }
        });
    }


    /**
     * Edits a signed decimal with up to two integer digits and up to three fraction digits, one
     * digit per picker: p1 holds tens, p2 units, and p3 to p5 tenths to thousandths. initText
     * decides which pickers are visible as well as their values. OK reports the visible digits as
     * the value times 1000, so "12.34" gives 12340 and "3.5" gives 3500.
     */
    public static void showNumberPickerDialogSet(Context context, String title, String initText, boolean isMinus, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_number_picker_set, null);
        NumberPicker p1, p2, p3, p4, p5, pSign;
        p1 = v.findViewById(R.id.number_picker);
        p2 = v.findViewById(R.id.number_picker1);
        p3 = v.findViewById(R.id.number_picker2);
        p4 = v.findViewById(R.id.number_picker3);
        p5 = v.findViewById(R.id.number_picker4);
        // sign selector: 0 = "+", 1 = "-"
        pSign = v.findViewById(R.id.number_picker11);

        pSign.setDisplayedValues(new String[]{"+", "-"});
        TextView tvPre, tvPoint;
        tvPre = v.findViewById(R.id.tv_pre);
        tvPoint = v.findViewById(R.id.tv_point);
        // With isMinus false the user cannot change the sign: tvPre is a fixed minus marker, and
        // its visibility alone decides the sign on OK. With isMinus true the sign picker takes
        // over and tvPre stays hidden.
        if (!isMinus) {
            pSign.setVisibility(View.GONE);
            tvPre.setVisibility(View.VISIBLE);
        } else {
            pSign.setVisibility(View.VISIBLE);
            tvPre.setVisibility(View.GONE);
        }
        String txt = initText;
        // Every minus sign is stripped from the digits, and the sign is carried only by tvPre or
        // pSign from here on. For isMinus false these branches overwrite the earlier tvPre
        // setting, so tvPre ends up visible exactly when initText holds a minus.
        if (initText.contains("-")) {
            txt = initText.replace("-", "");
            if (!isMinus) {
                tvPre.setVisibility(View.VISIBLE);
            } else {
                pSign.setValue(1);
            }
        } else {
            if (!isMinus) {
                tvPre.setVisibility(View.GONE);
            } else {
                pSign.setValue(0);
            }
        }
        // initText must be digits with at most one point and, when a point is present, at least
        // one digit on each side of it; otherwise split or Integer.valueOf throws before the
        // dialog is shown.
        if (txt.contains(".")) {
            tvPoint.setVisibility(View.VISIBLE);
            String[] ss = txt.split("\\.");
            // The fraction length decides how many of p3 to p5 show. One digit shows p3, two show
            // p3 and p4, and three or more show all three but read only the first three
            // characters, so "1.2345" loads as 1.234.
            if (ss[1].length() > 1) {
                if (ss[1].length() == 2) {
                    p3.setVisibility(View.VISIBLE);
                    p4.setVisibility(View.VISIBLE);
                    p5.setVisibility(View.GONE);
                    char[] chars = ss[1].toCharArray();
                    p3.setValue(Integer.valueOf(String.valueOf(chars[0])));
                    p4.setValue(Integer.valueOf(String.valueOf(chars[1])));
                } else {
                    p3.setVisibility(View.VISIBLE);
                    p4.setVisibility(View.VISIBLE);
                    p5.setVisibility(View.VISIBLE);
                    char[] chars = ss[1].toCharArray();
                    p3.setValue(Integer.valueOf(String.valueOf(chars[0])));
                    p4.setValue(Integer.valueOf(String.valueOf(chars[1])));
                    p5.setValue(Integer.valueOf(String.valueOf(chars[2])));
                }
            } else {
                p3.setVisibility(View.VISIBLE);
                p4.setVisibility(View.GONE);
                p5.setVisibility(View.GONE);
                p3.setValue(Integer.valueOf(ss[1]));
            }

            // Only the first two integer characters are used. A one-digit integer part hides p1,
            // so "5.1" puts 5 in p2 and 1 in p3 and gives 5100 on OK.
            if (ss[0].length() > 1) {
                p1.setVisibility(View.VISIBLE);
                p2.setVisibility(View.VISIBLE);
                char[] chars = ss[0].toCharArray();
                p1.setValue(Integer.valueOf(String.valueOf(chars[0])));
                p2.setValue(Integer.valueOf(String.valueOf(chars[1])));
            } else {
                p1.setVisibility(View.GONE);
                p2.setVisibility(View.VISIBLE);
                p2.setValue(Integer.valueOf(ss[0]));
            }

        } else {
            // Without a point, the point label and every fraction picker are hidden, so the result
            // is a whole number times 1000; "7" gives 7000.
            tvPoint.setVisibility(View.GONE);
            p3.setVisibility(View.GONE);
            p4.setVisibility(View.GONE);
            p5.setVisibility(View.GONE);
            // Same rule as the integer part above: two or more characters fill p1 and p2 from the
            // first two, and a single character goes to p2 alone.
            if (txt.length() > 1) {
                p1.setVisibility(View.VISIBLE);
                p2.setVisibility(View.VISIBLE);
                char[] chars = txt.toCharArray();
                p1.setValue(Integer.valueOf(String.valueOf(chars[0])));
                p2.setValue(Integer.valueOf(String.valueOf(chars[1])));
            } else {
                p1.setVisibility(View.GONE);
                p2.setVisibility(View.VISIBLE);
                p2.setValue(Integer.valueOf(txt));
            }
        }

        builder.setView(v);
        // The OK handler rebuilds the number only from pickers that are still visible, so a hidden
        // picker adds nothing even if it holds a value.
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            // pre is -1 only while the fixed minus marker shows, which can happen only when
            // isMinus is false.
            int pre = tvPre.getVisibility() == View.VISIBLE ? -1 : 1;
            int result = 0;
            if (p1.getVisibility() == View.VISIBLE) {
                result += p1.getValue() * 10000;
            }
            if (p2.getVisibility() == View.VISIBLE) {
                result += p2.getValue() * 1000;
            }
            if (p3.getVisibility() == View.VISIBLE) {
                result += p3.getValue() * 100;
            }
            if (p4.getVisibility() == View.VISIBLE) {
                result += p4.getValue() * 10;
            }
            if (p5.getVisibility() == View.VISIBLE) {
                result += p5.getValue() * 1;
            }
            // A visible sign picker at index 1 forces a negative result; otherwise pre decides.
            // With isMinus false and "-2.5", the pickers give 2500 and tvPre is visible, so the
            // result is -2500.
            result = result * ((pSign.getVisibility() == View.VISIBLE && pSign.getValue() == 1) ? -1
                    : pre);
            // The value goes out in the which parameter, so the listener must read which as the
            // number and not as a button id.
            if (okListener != null) okListener.onClick(dialog, result);

        });
        // Unlike OK, Cancel forwards the real button id in which.
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            if (cancelListener != null)
                cancelListener.onClick(dialog, which);
        });
        builder.show();
    }


    /**
     * Edits a three-decimal value whose integer part is fixed at 1, with one picker per decimal
     * digit. Both listeners are optional.
     */
    public static void showNumberPickerDialog(Context context, String initText, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_test_ior));
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_number_picker, null);
        NumberPicker p1, p2, p3;
        p1 = v.findViewById(R.id.number_picker);
        p2 = v.findViewById(R.id.number_picker1);
        p3 = v.findViewById(R.id.number_picker2);
        // The "1." prefix is removed and the rest parsed as an integer, so initText is expected to
        // be "1." followed by three digits. "1.468" gives 468, which the next lines split into 4,
        // 6 and 8.
        int iv = Integer.valueOf(initText.replace("1.", ""));
        p1.setValue(iv / 100);
        p2.setValue(iv % 100 / 10);
        p3.setValue(iv % 10);
        builder.setView(v);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The fixed leading 1 becomes 1000, so the result is the value times 1000: pickers
                // at 4, 6 and 8 give 1468.
                int result = 1000 + p1.getValue() * 100 + p2.getValue() * 10 + p3.getValue();
                if (okListener != null) okListener.onClick(dialog, result);
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (cancelListener != null)
                    cancelListener.onClick(dialog, which);
            }
        });
        builder.show();
    }
}
