/*
 * Shows a list of PON devices and a topology view built from data pushed by ApplicationEngine, and
 * exports those devices to a spreadsheet. onCreateView builds the RecyclerView over the shared
 * objects list and registers callBack, and onStart asks the engine to start delivering data. Each
 * callBackData rebuilds objects from a JSON snapshot as titled sections, keeps the online and
 * offline users for export, and updates the topology view and mCardInfo. The two saveUserInfos
 * methods read those stored lists, so they export whatever the most recent parsed snapshot left
 * there.
 */
package com.brarero.foh_100.ui.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.DataUtil;
import com.brarero.foh_100.ExcelUtil;
import com.brarero.foh_100.MyApplication;
import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.point.LoidItemActivity;
import com.brarero.foh_100.operation.GetLoidOperation4;
import com.brarero.foh_100.widget.test.PonTopology3View;
import com.brarero.sdk.ApplicationEngine;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.RecyclerTitle;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPatternFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView recyclerView;
    private CommonPattern2Adapter adapter;
    /**
     * Mixed rows for the adapter: RecyclerTitle section headers, each followed by its UserInfo
     * entries. The adapter is built over this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Object> objects = new ArrayList<>();
    private PonTopology3View ponTopologyView;
    private CardInfo mCardInfo;
    private GetLoidOperation4 getLoidOperation;
    /**
     * Online users from the latest snapshot, in the same sorted order as the list; both
     * saveUserInfos methods read it. Being copy-on-write, an export loop iterates a stable
     * snapshot even if a callback replaces the contents meanwhile.
     */
    List<UserInfo> userInfos = new CopyOnWriteArrayList<>();
    /**
     * Offline users from the latest snapshot, in their reversed display order; only
     * saveUserInfos(String) reads it, placing them ahead of the online users.
     */
    List<UserInfo> offuserInfosTmp = new CopyOnWriteArrayList<>();


    /**
     * Stores both strings in the argument bundle so they survive the fragment being re-created by
     * the system.
     */
    public static CommonPatternFragment newInstance(String param1, String param2) {
        CommonPatternFragment fragment = new CommonPatternFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_common_fragment_blank, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        ponTopologyView = view.findViewById(R.id.ponTopologyView);

        adapter = new CommonPattern2Adapter(objects, new CommonPattern2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object o) {
                LogcatUtil.d("...........");
                if (getLoidOperation != null) {
                    getLoidOperation.stopGet();
                }
                // Tells the service to switch to the loiditem read function before the detail
                // screen opens.
                ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.loiditem));

                // The clicked object is cast to UserInfo and handed to LoidItemActivity as a
                // Parcelable under the "userinfo" key.
                UserInfo info = (UserInfo) o;
                Intent intent = new Intent(container.getContext(), LoidItemActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("userinfo", info);
                intent.putExtras(bundle);
                LogcatUtil.d("跳转.............");
                container.getContext().startActivity(intent);


            }
        });
        recyclerView.setLayoutManager(new MyLinearLayoutManager(container.getContext(), MyLinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(container.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // Registration happens after the adapter exists because dissConnectBluetooth and
        // callBackData both call notifyDataSetChanged on it.
        ApplicationEngine.getInstance().addCallBack(callBack);
        return view;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogcatUtil.d("接收到的数据：" + ApplicationEngine.getInstance().getData());
            handler.postDelayed(this, 2000);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    ApplicationEngine.BrareroCallBack callBack = new ApplicationEngine.BrareroCallBack() {

        @Override
        public void connectBluetoothSuccess() {

        }

        @Override
        public void dissConnectBluetooth() {
            // Empties the list on disconnect so devices from the last snapshot are no longer
            // shown.
            objects.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void connectBluetoothFail() {

        }

        @Override
        public void highTemperature(double d) {
            LogcatUtil.d("温度：" + d);
        }

        @Override
        public void callBackData(String data) {
            // Null or empty payloads are ignored and leave the current list untouched.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            // Cleared before parsing, so a payload that throws JSONException leaves the list empty
            // rather than showing the previous snapshot.
            objects.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray on = jsonObject.optJSONArray("on");
                JSONArray uncfg = jsonObject.optJSONArray("uncfg");
                JSONArray off = jsonObject.optJSONArray("off");
                JSONObject optJSONObject = jsonObject.optJSONObject("just");
                JSONObject cardInfoJson = jsonObject.optJSONObject("cardInfo");
                // Missing keys are tolerated here: optJSONArray gives null, which jsonToUserInfo
                // turns into an empty list, and optString gives an empty string.
                String onurxpwr = jsonObject.optString("onurxpwr");
                CardInfo cardInfo = new CardInfo(cardInfoJson);
                // The PON mode from the card data is stored application-wide on every snapshot.
                MyApplication.getMyApplication().setPonMode(cardInfo.getPonMode());
                UserInfo justUserInfo = new UserInfo(optJSONObject);
                List<UserInfo> userInfos = jsonToUserInfo(on);
                List<UserInfo> userInfosDel = jsonToUserInfo(off);
                List<UserInfo> uncfgUserInfos = jsonToUserInfo(uncfg);

                // Sections are appended in a fixed order: offline, just online, unconfigured, then
                // online. Each header carries its section's size and is added only when that
                // section is nonempty.
                offuserInfosTmp.clear();
                if (userInfosDel.size() != 0) {
                    Collections.reverse(userInfosDel);
                    objects.add(new RecyclerTitle(getActivity().getResources().getString(R.string.common_pattern_off_line_equipment), userInfosDel.size()));
                    objects.addAll(userInfosDel);
                    offuserInfosTmp.addAll(userInfosDel);
                }

                // The just-online entry is shown only when its hashCode is nonzero, and its header
                // count is always 1.
                if (justUserInfo.hashCode() != 0) {
                    objects.add(new RecyclerTitle(getActivity().getResources().getString(R.string.common_pattern_just_on_line_equipment), 1));
                    objects.add(justUserInfo);
                }


                if (uncfgUserInfos.size() != 0) {
                    Collections.reverse(uncfgUserInfos);
                    objects.add(new RecyclerTitle(getActivity().getResources().getString(R.string.common_pattern_uncfg_equipment), uncfgUserInfos.size()));
                    objects.addAll(uncfgUserInfos);
                }
                // Orders online users by llid ascending, using onuId only when both llids are 0.
                // For llids 0 and 0 with onuIds 5 and 3 it returns 2, so onuId 3 comes first; for
                // llids 7 and 0 it compares 7 with 0, so the llid 0 device comes first.
                Collections.sort(userInfos, new Comparator<UserInfo>() {

                    @Override
                    public int compare(UserInfo userInfo, UserInfo t1) {
                        int value1;
                        int value2;
                        if (userInfo.llid == 0 && t1.llid == 0) {
                            value1 = userInfo.onuId;
                            value2 = t1.onuId;
                        } else {
                            value1 = userInfo.llid;
                            value2 = t1.llid;
                        }
                        return value1 - value2;
                    }
                });
                if (userInfos.size() != 0) {
                    objects.add(new RecyclerTitle(getResources().getString(R.string.common_pattern_on_line_equipment), userInfos.size()));
                    objects.addAll(userInfos);
                }


                // The local list of online users shadows the field, so the outer instance is named
                // explicitly to replace the stored list used for export.
                CommonPatternFragment.this.userInfos.clear();
                CommonPatternFragment.this.userInfos.addAll(userInfos);


                // Picks the topology layout from the online and offline counts: 0 online and 1
                // offline gives NO_CONNECT, 1 and 0 gives ONE_CONNECT, 3 and 0 gives MUILT_CONNECT,
                // 2 and 4 gives MUILT_CONNECT_OFFLINE, and anything else, such as 0 and 0 or 0 and
                // 3, gives DEFAULT.
                if (userInfos.size() == 0 && userInfosDel.size() == 1) {
                    ponTopologyView.setShowType(PonTopology3View.NO_CONNECT);
                } else if (userInfos.size() == 1 && userInfosDel.size() == 0) {
                    ponTopologyView.setShowType(PonTopology3View.ONE_CONNECT);
                } else if (userInfos.size() > 1 && userInfosDel.size() == 0) {
                    ponTopologyView.setShowType(PonTopology3View.MUILT_CONNECT);
                } else if (userInfos.size() > 0 && userInfosDel.size() > 0) {
                    ponTopologyView.setShowType(PonTopology3View.MUILT_CONNECT_OFFLINE);

                } else {
                    ponTopologyView.setShowType(PonTopology3View.DEFAULT);
                }

                // The card data is kept only after the whole payload has parsed; getCardInfo
                // returns it.
                mCardInfo = cardInfo;
                ponTopologyView.setONURX(onurxpwr);
                ponTopologyView.setPonId(mCardInfo.getPonId());
                ponTopologyView.setClassic(mCardInfo.getClassicType());
                ponTopologyView.setTxPower(mCardInfo.getTxPower());
                // One notify after all sections are added redraws the full rebuilt list.
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Builds a UserInfo from each array element. A null array yields an empty list, and an element
     * that is not a JSON object is logged and skipped so the remaining elements still load.
     */
    private List<UserInfo> jsonToUserInfo(JSONArray jsonArray) {
        List<UserInfo> userInfoList = new ArrayList<>();
        if (jsonArray == null) {
            return userInfoList;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                UserInfo userInfo = new UserInfo(jsonObject);
                userInfoList.add(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userInfoList;
    }

    /**
     * Delegates to the loid operation when one is present; otherwise it does nothing.
     */
    public void stopGet() {
        if (getLoidOperation != null) {
            getLoidOperation.stopGet();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getLoidOperation != null) {
            getLoidOperation.startGet();
        }
        // Sets the shared preference flag, then asks the engine to start delivering data, which
        // arrives through callBack.callBackData.
        SharedPreferenceUtils.set(true);
        ApplicationEngine.getInstance().startGetDataG();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getLoidOperation != null) {
            getLoidOperation.close();
        }
        LogcatUtil.d("销毁");

    }

    /**
     * Exports only the online users of the last snapshot, without asking for model, OLT or PON
     * values.
     */
    public void saveUserInfos() {
        ExcelUtil.saveDevice(getActivity(), userInfos);
    }


    /**
     * Shows a non-cancelable dialog for model, OLT and PON values and exports to path only when
     * the positive button is pressed; the negative button just closes it.
     */
    public void saveUserInfos(String path) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.file_manager_layout, null, false);
        TextView model = view.findViewById(R.id.model_value);
        TextView olt = view.findViewById(R.id.olt_value);
        TextView pon = view.findViewById(R.id.pon_value);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.tips);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String modelValue = model.getText().toString();
                String oltValue = olt.getText().toString();
                String ponValue = pon.getText().toString();

                // Each stored device takes its number from the DataUtil record found by its
                // hashCode; a device with no record keeps its current number. This changes the
                // stored UserInfo objects themselves, not copies.
                for (UserInfo temp : userInfos) {
                    UserInfo userInfo = DataUtil.getInstance().getUserInfo(temp.hashCode());
                    if (userInfo != null) {
                        temp.number = userInfo.number;
                    }
                }
                for (UserInfo tmp : offuserInfosTmp) {
                    UserInfo userInfo = DataUtil.getInstance().getUserInfo(tmp.hashCode());
                    if (userInfo != null) {
                        tmp.number = userInfo.number;
                    }
                }

                // The exported list puts offline devices first, then online ones.
                List<UserInfo> userInfos1 = new ArrayList<>();


                userInfos1.addAll(offuserInfosTmp);
                userInfos1.addAll(userInfos);

                ExcelUtil.saveDevice(getActivity(), path, userInfos1, modelValue, oltValue, ponValue);
            }
        });
        builder.show();
    }

    public CardInfo getCardInfo() {
        return mCardInfo;
    }
}
