/*
 * Hosts three check pages in one container and keeps the port table they share. The add-table page
 * shows first. A restored table, a created table or a loaded Excel file moves to the pre-install
 * or handover page picked by the test mode. changeFragment hides the current page, shows the new
 * one and pushes the table into it. Both check pages report edits through callbacks that copy
 * their rows back here. Each change of table content is written as JSON to shared preferences
 * under TableData, which onCreateView reads to restore it.
 */
package com.brarero.foh_100.ui.check;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarero.foh_100.ExcelUtil;
import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.TestModePopup;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.signal.SetPAMPowerOnOffSignal;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.ToastUtil;
import com.lxj.xpopup.XPopup;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CheckFragment extends Fragment {

    /**
     * The table kept by this host. It is always refilled in place with clear and addAll, and pages
     * receive copies of it through updateDataList.
     */
    private List<EndCheckModel> datalist = new ArrayList<>();
    private AddTableFragment addFragment;
    private EndCheckFragment endFragment;
    private BeforeCheckFragment beforeFragment;

    /**
     * The page shown now; changeFragment hides it before showing the next one, so it must never be
     * null once the view exists.
     */
    private Fragment nowFragmet = null;
    private int fragmentState = 0;
    /**
     * Holds the test mode, but changeFragment sets it to the page index it shows, so returning to
     * the add page leaves it at 0; it starts at 1, the pre-install page.
     */
    private int posMode = 1;

    public CheckFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_check, container, false);
        addFragment = new AddTableFragment();
        endFragment = new EndCheckFragment();
        beforeFragment = new BeforeCheckFragment();
        // The three pages are added only once and the two check pages hidden, so switching only
        // toggles visibility and each page keeps its view and its list.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Pages of an earlier view (or restored with the activity) leave before the new ones come.
        for (Fragment old : getActivity().getSupportFragmentManager().getFragments()) {
            if (old.getId() == R.id.fl_check) fragmentTransaction.remove(old);
        }
        fragmentTransaction.add(R.id.fl_check, addFragment)
                .add(R.id.fl_check, endFragment)
                .add(R.id.fl_check, beforeFragment)
                .hide(endFragment).hide(beforeFragment).commit();
        // Set at once because every later changeFragment call hides this page first.
        nowFragmet = addFragment;

        //加载测试模式类型
        String posModeStr = SharedPreferenceUtils.getString("TestMode");
        // A missing or non-numeric TestMode leaves posMode at 1, so a restored table opens the
        // pre-install page.
        if (!posModeStr.equals("")) {
            try {
                posMode = Integer.valueOf(posModeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //恢复上一次保存的表格信息
        String tableData = SharedPreferenceUtils.getString("TableData");
        if (!"".equals(tableData)) {
            try {
                // The TypeToken keeps the generic type List<EndCheckModel>, so Gson builds model
                // objects rather than plain maps.
                Type jsonType = new TypeToken<List<EndCheckModel>>() {
                }.getType();
                List<EndCheckModel> datalist2 = new Gson().fromJson(tableData, jsonType);
                datalist.clear();
                datalist.addAll(datalist2);
                // Restored rows open the page of the stored mode; for example TestMode "2" shows
                // the handover page filled with the rows. An empty stored list goes to the add
                // page, and a parse failure is only printed, leaving the add page showing.
                if (datalist.size() > 0) {
                    changeFragment(posMode);
                    updateDataList();
                } else {
                    changeFragment(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //1、生成表格
        addFragment.setCreateTable(new AddTableFragment.CreateTableCallBack() {
            @Override
            public void createTable(List<? extends EndCheckModel> dataList) {
                // New rows from the add page replace the table and are saved before the switch;
                // TestMode is read again so that a mode stored since startup picks the page.
                datalist.clear();
                datalist.addAll(dataList);
                saveDataNow();
                //加载测试模式类型
                String posModeStr = SharedPreferenceUtils.getString("TestMode");
                if (!posModeStr.equals("")) {
                    try {
                        posMode = Integer.valueOf(posModeStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                changeFragment(posMode);
                updateDataList();
            }
        });
        //2、更新表格，保存表格
        endFragment.freshDataList(new EndCheckFragment.FreshCallBack() {
            @Override
            public void refreshData(List<EndCheckModel> dataLista) {
                datalist.clear();
                datalist.addAll(dataLista);
                saveDataNow();
            }
        });
        beforeFragment.freshDataList(new BeforeCheckFragment.FreshCallBack() {
            @Override
            public void refreshData(List<EndCheckModel> dataLista) {
                datalist.clear();
                datalist.addAll(dataLista);
                saveDataNow();
            }
        });
        return root;
    }

    /**
     * 提供测试模式
     *
     * @param testMode
     */
    public void updateFragment(int testMode) {
        // On the add page only the mode is recorded and no page changes; the recorded value is
        // used later, for example by connectDevice.
        posMode = testMode;
        if (!(nowFragmet instanceof AddTableFragment)) {//表格编辑页面只保存当前模式
            //跳转到不同的显示界面
            changeFragment(posMode);
        }
    }

    /**
     * 生成表格之后，如果是有安装前检测的，则直接连接设备
     */
    public void connectDevice() {
        // Mode 1 starts the pre-install check at once; any other mode sends the STOP power signal
        // after a 1000 ms delay.
        if (posMode == 1) {
            beforeFragment.start();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceEngine.getServiceEngine().sendDataToService(new SetPAMPowerOnOffSignal(SetPAMPowerOnOffSignal.STOP));
                }
            }, 1000);
        }
    }

    /**
     * 0:创建表格
     * 1:安装前
     * 2:交接
     */
    public void changeFragment(int fragmentState) {
        // Both fields follow the page index, so leaving for the add page also resets posMode to 0.
        this.fragmentState = fragmentState;
        posMode = fragmentState;
        Fragment fragment = null;
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Entering the add or handover page sends the STOP power signal, while entering the
        // pre-install page calls its start.
        if (fragmentState == 0) {//打开上传文件界面
            fragment = addFragment;
            ServiceEngine.getServiceEngine().sendDataToService(new SetPAMPowerOnOffSignal(SetPAMPowerOnOffSignal.STOP));
        } else if (fragmentState == 1) {//安装前
            fragment = beforeFragment;
            beforeFragment.start();
        } else if (fragmentState == 2) {//交接
            fragment = endFragment;
            ServiceEngine.getServiceEngine().sendDataToService(new SetPAMPowerOnOffSignal(SetPAMPowerOnOffSignal.STOP));
        }
        // Only indexes 0, 1 and 2 choose a page. The swap is one transaction, and the table is
        // pushed in afterwards so the shown page holds the current rows.
        fragmentTransaction.hide(nowFragmet).show(fragment).commit();
        nowFragmet = fragment;
        updateDataList();
    }

    /**
     * 更新datalist
     */
    private void updateDataList() {
        // The add page takes no rows, so only the two check pages are filled, and each copies the
        // list it is given.
        if (nowFragmet != null) {
            if (nowFragmet instanceof EndCheckFragment) {//交接
                EndCheckFragment endCheckFragment = (EndCheckFragment) nowFragmet;
                endCheckFragment.updateDataList(datalist);
            } else if (nowFragmet instanceof BeforeCheckFragment) {//安装前
                BeforeCheckFragment beforeCheckFragment = (BeforeCheckFragment) nowFragmet;
                beforeCheckFragment.updateDataList(datalist);
            }
        }
    }

    /**
     * 加载excel
     *
     * @param path
     */
    public void loadExcel(String path) {
        // The Excel rows replace the table before any page switch, so both branches below show and
        // save them.
        List<EndCheckModel> datalist2 = ExcelUtil.xls2String(new File(path));
        datalist.clear();
        datalist.addAll(datalist2);

        //加载测试模式类型
        int newPosMode = 0;
        String posModeStr = SharedPreferenceUtils.getString("TestMode");
        if (!posModeStr.equals("")) {
            try {
                // The stored mode counts from 1 while the popup index counts from 0: TestMode "2"
                // preselects index 1, and a choice of index 0 becomes mode 1. A missing mode
                // preselects index 0.
                newPosMode = Integer.valueOf(posModeStr) - 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On the add page the user picks the mode first, and the switch and save wait for the
        // popup; on a check page the current posMode is applied at once.
        if (nowFragmet instanceof AddTableFragment) {//如果是表格编辑页面，则先选择测试模式
            new XPopup.Builder(getActivity()).asCustom(new TestModePopup(getActivity(), newPosMode, new TestModePopup.ShowTypeCallBack() {
                @Override
                public void onResult(int posMode) {
                    CheckFragment.this.posMode = posMode + 1;
                    //跳转到不同的显示界面
                    changeFragment(CheckFragment.this.posMode);
                    updateDataList();
                    saveDataNow();
                }
            })).show();
        } else {
            //跳转到不同的显示界面
            changeFragment(posMode);
            updateDataList();
            saveDataNow();
        }
    }

    /**
     * 保存表格
     */
    public void saveUserInfos(String path) {
        // An empty table opens no dialog and only shows a toast.
        if (datalist != null && datalist.size() > 0) {
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.file_manager_layout, null, false);
            TextView model_title = (TextView) dialogView.findViewById(R.id.model_title);
            TextView model_value = (TextView) dialogView.findViewById(R.id.model_value);
            // Only the OLT and PON fields are used; each is prefilled from the first row, and a
            // null name leaves that view's text as it is.
            model_title.setVisibility(View.GONE);
            model_value.setVisibility(View.GONE);
            TextView olt_value = (TextView) dialogView.findViewById(R.id.olt_value);
            TextView pon_value = (TextView) dialogView.findViewById(R.id.pon_value);
            if (datalist.get(0).ponName != null) {
                pon_value.setText(datalist.get(0).ponName);
            }
            if (datalist.get(0).oltName != null) {
                olt_value.setText(datalist.get(0).oltName);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.tips);
            builder.setView(dialogView);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String olt = olt_value.getText().toString();
                    String pon = pon_value.getText().toString();
                    // The text in the two views at the moment of confirming is saved, with the row
                    // range built from the count; for example 24 rows give "1:24". The outcome is
                    // reported only by toast.
                    boolean isSuccess = ExcelUtil.saveDeviceEndMode(getActivity(), path, datalist, "1:" + datalist.size(), olt, pon);
                    if (isSuccess) {
                        ToastUtil.getInstance().toastShowL("File save complete");
                    } else {
                        ToastUtil.getInstance().toastShowL("File save failed");
                    }
                }
            });
            builder.show();
        } else {
            ToastUtil.getInstance().toastShowL("The saved data cannot be empty");
        }

    }

    /**
     * 清空所有数据
     */
    public void clearAllData() {
        // Order matters: the table is emptied and saved, the pre-install page is cleared, the
        // current page is refilled with the empty list, and then the add page is shown.
        if (datalist != null) {
            datalist.clear();//1、清空数据源
            saveDataNow();
        }
        if (beforeFragment != null) {
            beforeFragment.clear();
        }
        updateDataList();//2、清空界面

        changeFragment(0);//3、返回主界面
    }

    /**
     * 立即保存
     */
    public void saveDataNow() {
        // The whole list is written as one JSON array under the key that onCreateView reads. An
        // empty table saves "[]", so the next start shows the add page.
        String data = new Gson().toJson(datalist);
        SharedPreferenceUtils.setString("TableData", data);
    }
}
