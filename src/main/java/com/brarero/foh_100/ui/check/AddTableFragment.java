package com.brarero.foh_100.ui.check;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.brarero.foh_100.R;
import com.brarero.sdk.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the port table: the number of ports, the OLT and PON names and the test mode
 * (pref "TestMode": "1" pre-install check, "2" handover check).
 */
public class AddTableFragment extends Fragment {
    private CreateTableCallBack createTableCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_table, container, false);
        final EditText portNum = view.findViewById(R.id.et_port_num);
        final EditText olt = view.findViewById(R.id.et_olt);
        final EditText pon = view.findViewById(R.id.et_pon);
        final RadioGroup mode = view.findViewById(R.id.rg_mode);
        view.findViewById(R.id.btn_create).setOnClickListener(v -> {
            String num = portNum.getText().toString().trim();
            int ports = TextUtils.isEmpty(num) ? 0 : Integer.parseInt(num);
            List<EndCheckModel> rows = new ArrayList<>();
            for (int i = 1; i <= ports; i++) {
                EndCheckModel row = new EndCheckModel();
                row.portIndex = i;
                row.oltName = olt.getText().toString();
                row.ponName = pon.getText().toString();
                rows.add(row);
            }
            SharedPreferenceUtils.setString("TestMode", mode.getCheckedRadioButtonId() == R.id.rb_end ? "2" : "1");
            if (createTableCallBack != null && ports > 0) {
                createTableCallBack.createTable(rows);
            }
        });
        return view;
    }

    public void setCreateTable(CreateTableCallBack createTableCallBack) {
        this.createTableCallBack = createTableCallBack;
    }

    public interface CreateTableCallBack {
        void createTable(List<? extends EndCheckModel> dataList);
    }
}
