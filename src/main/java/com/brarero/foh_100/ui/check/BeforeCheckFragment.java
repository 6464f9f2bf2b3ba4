/*
 * Shows a grid of ports backed by datalist and lets the user mark each port as vacant or bind it
 * to a target fiber. start() registers an ApplicationEngine callback and begins fetching data.
 * Each JSON update with "on", "uncfg" and "off" arrays refreshes the counters and keeps the off
 * list. It then recomputes noMarkList (off units whose sn is not bound to a port), stamps online
 * units with their port index and posts an OnuDetailMessage on EventBus. Binding a fiber adds the
 * port to markList, clearing it resets the port, and both are reported through FreshCallBack.
 * lockObject serializes the data callback and fiber selection around markList and noMarkList.
 */
package com.brarero.foh_100.ui.check;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.foh_100.R;
import com.brarero.foh_100.util.CommandUtil;
import com.brarero.foh_100.util.DialogUtil;
import com.brarero.sdk.ApplicationEngine;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeforeCheckFragment extends Fragment {
    private GridView gv_grid;

    /**
     * 未标记准备目标的光纤数量
     */
    private TextView tv_target_number;
    /**
     * 未注册光猫数量
     */
    private TextView tv_unreg_number;
    /**
     * 在线光猫数量
     */
    private TextView tv_on_number;
    private EndCheckAdapter adapter;

    /**
     * Shared with the adapter; updateDataList clears and refills it in place so the adapter keeps
     * its reference to this same list.
     */
    private List<EndCheckModel> datalist = new ArrayList<>();
    /**
     * 线程安全处理
     */
    private Object lockObject = new Object();
    private FreshCallBack freshCallBack;

    private LinearLayout ll_flag;
    /**
     * 未标记的光纤
     */
    private List<UserInfo> noMarkList = new ArrayList<>();

    /**
     * 已经标记的目标的光纤
     */
    private List<EndCheckModel> markList = new ArrayList<>();

    /**
     * The last off list received, kept so noMarkList can be recomputed right after a selection
     * without waiting for new data.
     */
    private List<UserInfo> tempOffUserInfos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_before_check, container, false);
        gv_grid = view.findViewById(R.id.gv_grid);
        tv_unreg_number = view.findViewById(R.id.tv_unreg_number);
        tv_on_number = view.findViewById(R.id.tv_on_number);
        tv_target_number = view.findViewById(R.id.tv_target_number);
        adapter = new EndCheckAdapter(getActivity(), datalist);
        ll_flag = view.findViewById(R.id.ll_flag);
        gv_grid.setAdapter(adapter);
        gv_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // A statusCheck of -1 marks an empty port; any other value opens the info dialog
                // with a clear option.
                if (datalist.get(index).statusCheck != -1) {
                    String stringMessage = datalist.get(index).statusCheckStr;
                    // Vacant ports (4) show statusCheckStr; bound ports show statusDetail, because
                    // for them statusCheckStr is only "Occupied".
                    if (datalist.get(index).statusCheck != 4) {
                        stringMessage = datalist.get(index).statusDetail;
                    }
                    DialogUtil.showOnuInfoDialog(getActivity(),
                            datalist.get(index).portIndex,
                            datalist.get(index).statusCheck,
                            stringMessage,
                            datalist.get(index).userInfo, getResources().getString(R.string.clear),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Resets the port to empty; updateMarkList then drops it from
                                    // markList, since -1 is neither 1 nor 2.
                                    datalist.get(index).statusCheck = -1;
                                    datalist.get(index).statusCheckStr = "";
                                    datalist.get(index).userInfo = null;
                                    datalist.get(index).timestarp = "";
                                    datalist.get(index).longitude = "";
                                    datalist.get(index).latitude = "";
                                    datalist.get(index).before1310 = "";
                                    datalist.get(index).before1490 = "";
                                    updateMarkList();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                } else {
                    // The title is one-based: index 0 shows "Port 1".
                    DialogUtil.showCheckOptionDialog(getActivity(), "Port " + (index + 1), "Vacant",
                            getResources().getString(R.string.mark_port), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Marking vacant uses status 4, which updateMarkList never
                                    // puts in markList, so no fiber becomes bound to this port.
                                    // freshCallBack must already be set through freshDataList, or
                                    // the next line throws NullPointerException.
                                    datalist.get(index).statusCheck = 4;
                                    datalist.get(index).statusCheckStr = CommandUtil.getState(datalist.get(index).statusCheck);
                                    datalist.get(index).timestarp = CommandUtil.getNowDate();
                                    datalist.get(index).longitude = SharedPreferenceUtils.getString("longitude");
                                    datalist.get(index).latitude = SharedPreferenceUtils.getString("latitude");
                                    freshCallBack.refreshData(datalist);
                                    adapter.notifyDataSetChanged();
                                }
                            }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (noMarkList.size() > 0) {
                                String[] strings = new String[noMarkList.size()];
                                // Labels are one-based while the list is zero-based: with two
                                // unmarked fibers the labels are "1. SN:…" and "2. SN:…", and
                                // position 0 picks the first.
                                for (int i = 1; i < noMarkList.size() + 1; i++) {
                                    strings[i - 1] = i + ". SN:" + noMarkList.get(i - 1).sn;
                                }
                                // A snapshot of noMarkList at the moment the popup opens;
                                // callBackData may clear and refill noMarkList while the popup is
                                // showing, and the chosen position must index the list the user
                                // saw.
                                List<UserInfo> tempNoMarkList = new ArrayList<>();
                                tempNoMarkList.addAll(noMarkList);
                                new XPopup.Builder(getContext()).popupWidth(800)
                                        .asCenterList(getResources().getString(R.string.target_fiber), strings,
                                                new OnSelectListener() {
                                                    @Override
                                                    public void onSelect(int position, String s) {
                                                        // A fiber reported as on gives status 1, otherwise
                                                        // status 2.
                                                        if (tempNoMarkList.get(position).isON){
                                                            datalist.get(index).statusCheck = 1;
                                                        }else {
                                                            datalist.get(index).statusCheck = 2;
                                                        }
                                                        // statusCheck was just set to 1 or 2, so the first
                                                        // branch always runs here.
                                                        if (datalist.get(index).statusCheck != 4) {
                                                            datalist.get(index).statusCheckStr = "Occupied";
                                                            datalist.get(index).statusDetail = CommandUtil.getState(datalist.get(index).statusCheck);
                                                        } else {
                                                            datalist.get(index).statusCheckStr = CommandUtil.getState(datalist.get(index).statusCheck);
                                                        }
                                                        datalist.get(index).userInfo = tempNoMarkList.get(position);
                                                        datalist.get(index).timestarp = CommandUtil.getNowDate();
                                                        datalist.get(index).longitude = SharedPreferenceUtils.getString("longitude");
                                                        datalist.get(index).latitude = SharedPreferenceUtils.getString("latitude");

                                                        // Stores the unit's oltrxpwr and onurxpwr readings
                                                        // as the port's before1310 and before1490 values.
                                                        if (datalist.get(index).userInfo != null) {
                                                            datalist.get(index).before1310 = datalist.get(index).userInfo.oltrxpwr;
                                                            datalist.get(index).before1490 = datalist.get(index).userInfo.onurxpwr;
                                                        }
                                                        freshCallBack.refreshData(datalist);
                                                        adapter.notifyDataSetChanged();
                                                        // The port is added to markList first, so
                                                        // recomputing from the last off list drops the
                                                        // chosen sn from noMarkList and lowers the target
                                                        // count.
                                                        synchronized (lockObject) {
                                                            markList.add(datalist.get(index));
                                                            getNoMarkList(tempOffUserInfos);
                                                        }
                                                    }
                                                }).show();
                            } else {
                                // The primary color is set through a static XPopup call just
                                // before the confirm popup is built.
                                XPopup.setPrimaryColor(getResources().getColor(R.color.colorBlack));
                                // Shown when no off unit is left unbound; confirming does nothing.
                                new XPopup.Builder(getContext())
                                        .asConfirm(getResources().getString(R.string.tip),
                                                getResources().getString(R.string.no_mark),
                                                getResources().getString(R.string.ok),
                                                getResources().getString(R.string.ok), new OnConfirmListener() {
                                                    @Override
                                                    public void onConfirm() {

                                                    }
                                                }, null, true).show();

                            }
                        }
                    });
                }
            }
        });

        ll_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ONUDetailActivity.class);
                startActivity(intent);
            }
        });
        // Runs after every view lookup, because start writes to the three counter TextViews.
        start();
        return view;
    }

    private void initData() {
        ApplicationEngine.getInstance().addCallBack(new ApplicationEngine.BrareroCallBack() {
            @Override
            public void dissConnectBluetooth() {
            }

            @Override
            public void callBackData(String s) {
                LogUtils.d("Befor>>>>>>" + s);
                try {
                    // The whole parse runs under the lock, so a selection cannot change markList
                    // while noMarkList is rebuilt.
                    synchronized (lockObject) {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray onArray = jsonObject.optJSONArray("on");
                        JSONArray uncfgArray = jsonObject.optJSONArray("uncfg");
                        JSONArray offArray = jsonObject.optJSONArray("off");
                        List<UserInfo> onlineList = CommandUtil.jsonToUserInfo(onArray);
                        List<UserInfo> unRegisterList = CommandUtil.jsonToUserInfo(uncfgArray);
                        List<UserInfo> offList = CommandUtil.jsonToUserInfo(offArray);
                        if (unRegisterList.size() > 0) {
                            tv_unreg_number.setText("" + unRegisterList.size());
                        } else {
                            tv_unreg_number.setText("0");
                        }

                        if (onlineList != null) {
                            tv_on_number.setText(String.valueOf(onlineList.size()));
                        } else {
                            tv_on_number.setText("0");
                        }

                        // Kept for the selection handler, which recomputes noMarkList from it
                        // after binding a fiber.
                        tempOffUserInfos = offList;
                        getNoMarkList(offList);
                        OnuDetailMessage onuDetailMessage = new OnuDetailMessage();

                        // Each bound port with an sn looks for the online unit with the same sn
                        // and writes its portIndex into that unit's number, stopping at the first
                        // match; a port with portIndex 3 bound to sn X gives the online X entry
                        // the number "3".
                        for (EndCheckModel endCheckModel : datalist) {
                            if (endCheckModel.userInfo == null || endCheckModel.userInfo.sn == null) {
                                continue;
                            }
                            for (UserInfo userInfo : onlineList) {
                                if (userInfo == null || userInfo.sn == null) {
                                    continue;
                                }
                                if (endCheckModel.userInfo.sn.equals(userInfo.sn)) {
                                    userInfo.number = endCheckModel.portIndex + "";
                                    break;
                                }
                            }
                        }

                        onuDetailMessage.onLineList = onlineList;
                        onuDetailMessage.unRegisterList = unRegisterList;
                        // This passes the same noMarkList instance, not a copy, so the next
                        // getNoMarkList call clears and refills the list the receiver holds.
                        onuDetailMessage.unMarkList = noMarkList;
                        EventBus.getDefault().post(onuDetailMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void connectBluetoothFail() {

            }

            @Override
            public void connectBluetoothSuccess() {

            }

            @Override
            public void highTemperature(double v) {

            }
        });
    }

    /**
     * Registers the callback, starts fetching, then resets all three counters to "0" until the
     * first update arrives.
     */
    public void start() {
        initData();
        ApplicationEngine.getInstance().startGetDataG();
        tv_unreg_number.setText("0");
        tv_on_number.setText("0");
        tv_target_number.setText("0");
    }

    public void clear() {
        // Only the list is emptied; tv_target_number keeps its last value.
        noMarkList.clear();
    }

    /**
     * 获取未标记的目标光纤数据，已标记的用最新数据替换
     *
     * @param offList
     */
    public void getNoMarkList(List<UserInfo> offList) {
        // For each off unit, a markList entry with the same sn gets its userInfo replaced by this
        // fresher object; units with no match go to noMarkList. With off units A and B and A bound
        // to a port, noMarkList becomes [B] and the target count shows "1".
        noMarkList.clear();
        boolean isMark = false;
        for (UserInfo userInfo : offList) {
            isMark = false;
            for (int i = 0; i < markList.size(); i++) {
                if (markList.get(i).userInfo != null) {
                    if (userInfo.sn.equals(markList.get(i).userInfo.sn)) {
                        markList.get(i).userInfo = userInfo;
                        isMark = true;
                        break;
                    }
                }
            }
            if (!isMark) {
                noMarkList.add(userInfo);
            }
        }
        if (noMarkList != null) {
            tv_target_number.setText(String.valueOf(noMarkList.size()));
        } else {
            tv_target_number.setText("0");
        }
    }

    /**
     * 设置数据刷新回调
     *
     * @param freshCallBack
     */
    public void freshDataList(FreshCallBack freshCallBack) {
        // Must be called before the user marks or binds a port, since both paths call
        // freshCallBack without a null check.
        this.freshCallBack = freshCallBack;
    }

    /**
     * Copies the given models into the adapter's list and rebuilds markList, so bindings arriving
     * from outside are honoured by the next getNoMarkList.
     */
    public void updateDataList(List<EndCheckModel> datalist) {
        this.datalist.clear();
        this.datalist.addAll(datalist);
        updateMarkList();
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新markList
     */
    public void updateMarkList() {
        // markList is rebuilt only from ports with status 1 or 2; vacant (4) and empty (-1) ports
        // are left out.
        markList.clear();
        for (EndCheckModel endCheckModel : datalist) {
            if (endCheckModel.statusCheck == 1 || endCheckModel.statusCheck == 2) {
                markList.add(endCheckModel);
            }
        }
    }

    /**
     * Called with the whole datalist after a port is marked vacant or bound to a fiber.
     */
    public interface FreshCallBack {
        void refreshData(List<EndCheckModel> datalist);
    }

}
