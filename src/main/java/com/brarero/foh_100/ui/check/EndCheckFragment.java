/*
 * Shows the port table as a grid and runs a check for one port at a time. Tapping a cell opens an
 * options dialog, either directly or after the ONU info for a checked port. One option marks the
 * port idle by hand; the other starts a test whose result comes back through the callback
 * registered in onCreateView. Each change is written into the tapped row, sent to the owner
 * through FreshCallBack and redrawn. The owner pushes rows in through updateDataList.
 */
package com.brarero.foh_100.ui.check;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.brarero.foh_100.R;
import com.brarero.foh_100.util.CommandUtil;
import com.brarero.foh_100.util.DialogUtil;
import com.brarero.sdk.QingCheckApi;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class EndCheckFragment extends Fragment {

    /**
     * The adapter is built on this exact list, so it must be refilled in place and never
     * reassigned.
     */
    private List<EndCheckModel> datalist = new ArrayList<>();
    private GridView gv_grid;
    private EndCheckAdapter adapter;
    /**
     * The row that an asynchronous test result is written to; it is set on each tap.
     */
    private int selectIndex = 0;//选择的索引

    /**
     * The latest progress dialog; the result and state callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * The owner's listener; it may be null, so each use checks it first.
     */
    private FreshCallBack freshCallBack;

    public EndCheckFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_end_check, container, false);
        gv_grid = (GridView) root.findViewById(R.id.gv_grid);
        adapter = new EndCheckAdapter(getActivity(), datalist);
        gv_grid.setAdapter(adapter);

        gv_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectIndex = position;
                // Unchecked ports go straight to the options dialog. The label counts from 1, so
                // position 0 shows "Port 1".
                if (datalist.get(position).statusCheck == -1) {//未检测的，直接选择检测方式
                    DialogUtil.showCheckOptionDialog(getActivity(), "Port " + (position + 1), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The first option marks the port idle without a test: code 4 with its
                            // text, the current time and the stored location. The list is then
                            // reported and redrawn.
                            datalist.get(position).statusCheck = 4;
                            datalist.get(position).statusCheckStr = CommandUtil.getState(datalist.get(position).statusCheck);
                            datalist.get(position).timestarp = CommandUtil.getNowDate();
                            datalist.get(position).longitude = SharedPreferenceUtils.getString("longitude");
                            datalist.get(position).latitude = SharedPreferenceUtils.getString("latitude");
                            if (freshCallBack!=null){
                                freshCallBack.refreshData(datalist);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The second option shows the progress dialog and starts a test; its
                            // result arrives in onRevQingChececkState.
                            showDialog();
                            QingCheckApi.getInstance().startQingCheck();
                        }
                    });
                } else {//已检测的，先显示ONU信息
                    // Idle ports show their status text and all others their detail in the info
                    // dialog.
                    String showStatusDetail = datalist.get(position).statusCheckStr;
                    if (datalist.get(position).statusCheck != 4) {
                        showStatusDetail = datalist.get(position).statusDetail;
                    }
                    // Checked ports show the ONU info first, and its button opens the same two
                    // options, so a port can be retested or reset.
                    DialogUtil.showOnuInfoDialog(getActivity(), datalist.get(position).portIndex, datalist.get(position).statusCheck, showStatusDetail,datalist.get(position).userInfo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DialogUtil.showCheckOptionDialog(getActivity(), "Port " + (position + 1), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    datalist.get(position).statusCheck = 4;
                                    datalist.get(position).statusCheckStr = CommandUtil.getState(datalist.get(position).statusCheck);
                                    datalist.get(position).timestarp = CommandUtil.getNowDate();
                                    datalist.get(position).longitude = SharedPreferenceUtils.getString("longitude");
                                    datalist.get(position).latitude = SharedPreferenceUtils.getString("latitude");
                                    if (freshCallBack!=null){
                                        freshCallBack.refreshData(datalist);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showDialog();
                                    QingCheckApi.getInstance().startQingCheck();
                                }
                            });
                        }
                    });
                }
            }
        });

        // Registered once for each view this fragment creates, and it handles the result of every
        // test started from the grid.
        QingCheckApi.getInstance().qingCheckPowerOn(new QingCheckApi.QingCheckResultCallback() {
            /**
             * 检测返回的结果
             * @param stateCode 检测状态
             * @param userInfo 光功率
             */
            @Override
            public void onRevQingChececkState(int stateCode, UserInfo userInfo) {
                LogUtils.e("测试结果>>>>>>" + stateCode + "...." + new Gson().toJson(userInfo));
                // The dialog cannot be cancelled, so while a test runs no other cell can be tapped
                // and selectIndex still points at the tested row.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                datalist.get(selectIndex).statusCheck = stateCode;
                //非空闲时标记为占用，具体状态放到详细信息中
                if (stateCode != 4) {
                    datalist.get(selectIndex).statusCheckStr = "Occupied";
                    datalist.get(selectIndex).statusDetail = CommandUtil.getState(datalist.get(selectIndex).statusCheck);
                } else {
                    datalist.get(selectIndex).statusCheckStr = CommandUtil.getState(datalist.get(selectIndex).statusCheck);
                }
                // The result replaces the row's user info, time and location. A non-idle code is
                // shown as "Occupied", with the code's text moved to the detail.
                datalist.get(selectIndex).userInfo = userInfo;
                datalist.get(selectIndex).timestarp = CommandUtil.getNowDate();
                datalist.get(selectIndex).longitude = SharedPreferenceUtils.getString("longitude");
                datalist.get(selectIndex).latitude = SharedPreferenceUtils.getString("latitude");
                // The power readings are copied only when user info came back; otherwise the row
                // keeps its earlier values.
                if(datalist.get(selectIndex).userInfo!=null){
                    datalist.get(selectIndex).after1310 = datalist.get(selectIndex).userInfo.oltrxpwr;
                    datalist.get(selectIndex).after1490 = datalist.get(selectIndex).userInfo.onurxpwr;
                }
                if (freshCallBack!=null){
                    freshCallBack.refreshData(datalist);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRevState(int stateCode, String stateMsg) {
                // A timeout, a failed start and a failed power-on close the progress dialog and
                // show a toast. Other codes are ignored. A failed power-on acts only if a dialog
                // has been created.
                if (stateCode == QingCheckApi.STATE_QINGCHECK_TIMEOUT_EXIT) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.getInstance().toastShowL("Test timeout");
                } else if (stateCode == QingCheckApi.STATE_QINGCHECK_START_FAIL) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.getInstance().toastShowL("Test start fail");
                }else if (stateCode == QingCheckApi.STATE_QINGCHECK_POWERON_FAIL && progressDialog != null) {
                    progressDialog.dismiss();
                    ToastUtil.getInstance().toastShowL("Please connect bluetooth");
                }
            }
        });
        return root;
    }

    /**
     * 更新数据以及刷新
     */
    public void freshDataList(FreshCallBack freshCallBack) {
        // Stores a single listener, and a later call replaces it.
        this.freshCallBack = freshCallBack;
    }

    public interface FreshCallBack {
        void refreshData(List<EndCheckModel> dataLista);
    }

    /**
     * Copies into the adapter's own list. Before the view exists the adapter is null, so the rows
     * are only stored and are shown once the adapter is built on this list.
     */
    public void updateDataList(List<EndCheckModel> datalist2) {
        datalist.clear();
        datalist.addAll(datalist2);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示仪器工作对话框
     */
    public void showDialog() {
        // Creates a new dialog on each call and replaces the field, so the callbacks always
        // dismiss the one opened last.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.tips));
        progressDialog.setMessage(getResources().getString(R.string.otdr_testing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
