/*
 * Shows the details of one ONU record, passed in the intent extra "userinfo", as selectable text,
 * together with a QR code of the same values as JSON. An editable number is filled from the record
 * DataUtil returns for the received object's hash code. onDestroy writes the edited number back
 * into the received object and passes it to DataUtil.addUserInfos. Tapping the item view calls
 * setValue again with the same object, which redraws the fields and the QR code.
 */
package com.brarero.foh_100.mvp.point;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.DataUtil;
import com.brarero.foh_100.R;
import com.brarero.foh_100.ZXingUtils;
import com.brarero.sdk.Const;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.LogcatUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoidItemActivity extends AppCompatActivity {
    /**
     * Null when the activity starts without the extra; setValue then does nothing and the fields
     * keep their layout text.
     */
    private UserInfo userInfo = null;
    private View view;
    private EditText showOnuIdTV;
    private TextView show1310nmTV;
    private TextView show1490nmTV;
    private EditText showLoidTV;
    private EditText showPasswordTV;
    private EditText showSNTV;
    private EditText showMacTV;
    private EditText showPPPOEAccount1;
    private EditText showPPPOEAccount2;
    private EditText showPPPOEAccount3;
    private TextView numberTV;
    private EditText numberET;
    private ImageView imageView;
    private EditText showOpticalPowerTV;
    private EditText showSOpticalPowerTV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loid_item_activity);
        Intent intent = getIntent();
        if (intent != null) {
            userInfo = intent.getParcelableExtra("userinfo");
        }
        imageView = findViewById(R.id.imageview);
        view = findViewById(R.id.item);
        showOnuIdTV = findViewById(R.id.common_show_onu_id_tv);
        showLoidTV = findViewById(R.id.common_show_loid_tv);
        showPasswordTV = findViewById(R.id.common_show_pass_tv);
        showSNTV = findViewById(R.id.common_show_sn_tv);
        showMacTV = findViewById(R.id.common_show_mac_tv);
        showPPPOEAccount1 = findViewById(R.id.common_show_pppoe_account_tv1);
        showPPPOEAccount2 = findViewById(R.id.common_show_pppoe_account_tv2);
        showPPPOEAccount3 = findViewById(R.id.common_show_pppoe_account_tv3);
        numberTV = findViewById(R.id.common_number);
        numberET = findViewById(R.id.common_number_value);
        // Lets the user select and copy each value.
        showOnuIdTV.setTextIsSelectable(true);
        showLoidTV.setTextIsSelectable(true);
        showPasswordTV.setTextIsSelectable(true);
        showSNTV.setTextIsSelectable(true);
        showMacTV.setTextIsSelectable(true);
        showPPPOEAccount1.setTextIsSelectable(true);
        showPPPOEAccount2.setTextIsSelectable(true);
        showPPPOEAccount3.setTextIsSelectable(true);
        numberTV.setVisibility(View.VISIBLE);
        numberET.setVisibility(View.VISIBLE);
        if (userInfo != null) {
            // Only the number is taken from the stored record; every other field comes from the
            // received object through setValue.
            UserInfo userInfo1 = DataUtil.getInstance().getUserInfo(userInfo.hashCode());
            if (userInfo1 != null) {
                this.numberET.setText(userInfo1.number);
            }
        }
        // A fixed local copy for the anonymous listener, so each tap redraws the object that was
        // received at creation.
        UserInfo finalUserInfo = this.userInfo;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setValue(finalUserInfo);
            }
        });
        setValue(userInfo);
    }

    /**
     * Null input leaves the screen unchanged. Null or empty strings are shown as a single space.
     * pppoeAccounts must hold at least three entries, or the array reads below throw.
     */
    public void setValue(UserInfo userInfo) {
        if (userInfo != null) {
            String onuId = String.valueOf(userInfo.onuId);
            String loid = userInfo.loid;
            String password = userInfo.password;
            String sn = userInfo.sn;
            String mac = userInfo.mac;
            String pppoeAccount1 = "";
            String pppoeAccount2 = "";
            String pppoeAccount3 = "";
            showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? " " : onuId);
            showLoidTV.setText(TextUtils.isEmpty(loid) ? " " : loid);
            showPasswordTV.setText(TextUtils.isEmpty(password) ? " " : password);
            showSNTV.setText(TextUtils.isEmpty(sn) ? " " : sn);
            showMacTV.setText(TextUtils.isEmpty(mac) ? " " : mac);
            if (Const.secrecy) {
                pppoeAccount1 = userInfo.pppoeAccounts[0];
                pppoeAccount2 = userInfo.pppoeAccounts[1];
                pppoeAccount3 = userInfo.pppoeAccounts[2];
            } else {
                pppoeAccount1 = userInfo.pppoeAccounts[0];
                pppoeAccount2 = userInfo.pppoeAccounts[1];
                pppoeAccount3 = userInfo.pppoeAccounts[2];
            }
            showPPPOEAccount1.setText(TextUtils.isEmpty(pppoeAccount1) ? " " : pppoeAccount1);
            showPPPOEAccount2.setText(TextUtils.isEmpty(pppoeAccount2) ? " " : pppoeAccount2);
            showPPPOEAccount3.setText(TextUtils.isEmpty(pppoeAccount3) ? " " : pppoeAccount3);
            // putOpt skips a pair whose value is null, so missing values drop out of the JSON
            // instead of appearing as keys. The three account keys come from string resources, so
            // they follow the app's language. Unlike the text fields, the JSON gets the raw values
            // and not the single-space placeholders.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("ONU ID", String.valueOf(userInfo.onuId));
                jsonObject.putOpt("LOID", userInfo.loid);
                jsonObject.putOpt("SN", userInfo.sn);
                jsonObject.putOpt("PASSWORD", userInfo.password);
                jsonObject.putOpt("MAC", userInfo.mac);
                jsonObject.putOpt(getResources().getString(R.string.pppoe_account_1), pppoeAccount1);
                jsonObject.putOpt(getResources().getString(R.string.pppoe_account_2), pppoeAccount2);
                jsonObject.putOpt(getResources().getString(R.string.pppoe_account_3), pppoeAccount3);
            } catch (JSONException e) {
                // On failure the fields added so far are kept, and the QR code is still built from
                // them.
                e.printStackTrace();
            }
            LogcatUtil.d("jsonObject" + jsonObject.toString());
            // The QR payload is the JSON text, rendered at 100 by 100 pixels.
            Bitmap qrCodeBitmap = ZXingUtils.createQRImage(jsonObject.toString(), 100, 100);
            imageView.setImageBitmap(qrCodeBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The trimmed number is copied into the object received at creation before it goes to
        // DataUtil; when no object came in, addUserInfos still runs, with null.
        if (userInfo != null) {
            userInfo.number = numberET.getText().toString().trim();
        }
        DataUtil.getInstance().addUserInfos(userInfo);
    }
}
