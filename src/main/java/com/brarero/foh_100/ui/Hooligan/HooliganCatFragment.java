/*
 * A fragment with three mode buttons that switches the connected device into the chosen mode. Each
 * tap shows a blocking progress dialog and sends a close command to the service. After 2000 ms a
 * posted Runnable dismisses the dialog and calls the host's commonStop. It then sends the rogue1,
 * rogue2 or rogue3 command and opens AlwaysActivity (type 0 or 1) or SuddenlyActivity (type 2).
 * Any Runnable still pending is removed in onDestroyView, so no launch happens after the view is
 * gone.
 */
package com.brarero.foh_100.ui.Hooligan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.always.AlwaysActivity;
import com.brarero.foh_100.mvp.suddenly.SuddenlyActivity;
import com.brarero.foh_100.ui.MainActivity;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;

public class HooliganCatFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced by a new dialog on every click; the delayed Runnable reads this field, so it
     * dismisses the most recently shown dialog.
     */
    protected ProgressDialog progressDialog;
    /**
     * Created with the no-argument constructor, so it runs work on the Looper of the thread that
     * builds the fragment; handleMessage only delegates, so only posted Runnables do anything.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Creates the fragment with an empty argument Bundle attached.
     */
    public static HooliganCatFragment newInstance(String param1, String param2) {
        HooliganCatFragment fragment = new HooliganCatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_hooligan_fragment_cat, container, false);
        view.findViewById(R.id.mode1).setOnClickListener(this);
        view.findViewById(R.id.mode2).setOnClickListener(this);
        view.findViewById(R.id.mode3).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.tips);
        progressDialog.setMessage(getResources().getString(R.string.rogue_cat_switching_rogue_cat_mode));
        // Not cancelable, so the user cannot close the dialog during the 2000 ms switch and tap
        // another mode halfway through.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // 发送关闭指令
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));

        // 延迟后关闭对话框，发送所选模式指令并进入对应的activity
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent();
                ((MainActivity)getActivity()).commonStop();
                // v is the clicked button captured from onClick; only mode1 to mode3 register this
                // listener, so one branch always sets the target class, type extra and mode
                // command.
                if (v.getId() == R.id.mode1) {
                    intent.putExtra("type",0);
                    intent.setClass(getContext(), AlwaysActivity.class);
                    ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.rogue1));
                }else if (v.getId() == R.id.mode2){
                    intent.putExtra("type",1);
                    intent.setClass(getContext(), AlwaysActivity.class);
                    ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.rogue2));
                }else if (v.getId() == R.id.mode3){
                    intent.putExtra("type",2);
                    intent.setClass(getContext(), SuddenlyActivity.class);
                    ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.rogue3));
                }
                startActivity(intent);
            }
        },2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending Runnable and message on this handler, including a
        // mode switch still waiting out its delay.
        handler.removeCallbacksAndMessages(null);
    }
}
