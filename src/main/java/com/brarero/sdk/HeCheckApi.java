/*
 * Runs a check session. Power-on sends a start signal, arms a five-minute timeout and registers a
 * listener with ApplicationEngine, then starts data collection a second later; each JSON snapshot
 * the listener receives is counted and parsed. Every eighth snapshot becomes one HeCheckInfoResult
 * per reported user, delivered through the stored HeCheckResultCallback. A requested access-point
 * power reading goes out with the next snapshot, whatever its group number. Between snapshots the
 * singleton keeps the group counter, the offline users already reported and the last reported
 * recently-online ONU, so repeats are suppressed; power-off clears that state and stops
 * collection.
 */
package com.brarero.sdk;

import android.os.Handler;
import android.text.TextUtils;

import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.signal.SetPAMPowerOnOffSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * packageName com.brarero.sdk
 * describe 核查数据获取入口
 */
public class HeCheckApi {
    private static HeCheckApi heCheckApi;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * the timeout and the delayed runnables run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * 核查成功
     */
    public static final int STATE_HECHECK_POWERON_SUCCESS = 161;
    /**
     * 核查失败
     */
    public static final int STATE_HECHECK_POWERON_FAIL = 162;
    /**
     * 关闭核查成功
     */
    public static final int STATE_HECHECK_POWEROFF_SUCCESS = 163;
    /**
     * 关闭核查失败
     */
    public static final int STATE_HECHECK_POWEROFF_FAULT = 164;
    /**
     * 核查超时退出
     */
    public static final int STATE_HECHECK_TIMEOUT_EXIT = 225;

    /**
     * 核查回调
     */
    public static abstract class HeCheckResultCallback {
        /**
         * 核查数据返回
         *
         * @param state
         * @param list
         */
        public abstract void onRevHeCheckResult(int state, Object list);

        /**
         * 核查状态
         *
         * @param state
         * @param msg
         */
        public abstract void onRevState(int state, String msg);
    }

    /**
     * Count of non-empty snapshots since the last power-on; parseData emits full results every
     * eighth group and numbers them from it.
     */
    private int groupNum = 0;

    private HeCheckApi() {

    }

    public static HeCheckApi getInstance() {
        if (heCheckApi == null) {
            heCheckApi = new HeCheckApi();
        }
        return heCheckApi;
    }

    /**
     * Replaced on each power-on and used by every later report, including the listener, timeout
     * and power-off callbacks.
     */
    private HeCheckResultCallback callback;

    /**
     * 核查开启
     *
     * @param callback
     */
    public void heCheckPowerOn(final HeCheckResultCallback callback) {
        this.callback = callback;
        if (!ApplicationEngine.getInstance().isConnectState()) {
            // Fails before sending the start signal, posting the timeout or registering a
            // listener.
            callback.onRevState(STATE_HECHECK_POWERON_FAIL, "蓝牙未连接");
            return;
        }
        // 开启核查
        ServiceEngine.getServiceEngine().sendDataToService(new SetPAMPowerOnOffSignal(SetPAMPowerOnOffSignal.START));
        // Success is reported as soon as the start signal is handed to the service, not when data
        // arrives.
        callback.onRevState(STATE_HECHECK_POWERON_SUCCESS, "Success");

        // 开始超时计时，超时 5 分钟
        handler.postDelayed(timeoutRunnable, 300000L);

        // Reset so the first snapshot after power-on counts as group 1 and the eighth one produces
        // getherNum 1.
        groupNum = 0;

        // 核查数据回调监听
        ApplicationEngine.getInstance().addCallBack(new ApplicationEngine.BrareroCallBack() {
            @Override
            public void connectBluetoothSuccess() {

            }

            @Override
            public void dissConnectBluetooth() {
                // A disconnect is reported with the timeout-exit state, not a separate code.
                callback.onRevState(STATE_HECHECK_TIMEOUT_EXIT, "蓝牙断开");
            }

            @Override
            public void connectBluetoothFail() {

            }

            @Override
            public void callBackData(String data) {
                // Empty payloads return before the counter moves, so they do not advance the
                // eight-group cycle.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                groupNum++;
                parseData(data);
            }

            @Override
            public void highTemperature(double temperature) {

            }
        });

        // Collection starts one second after the start signal and after the listener is
        // registered.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //开启采集数据
                ApplicationEngine.getInstance().startGetDataG();
            }
        }, 1000L);
    }

    /**
     * ONUs already reported as offline. An entry leaves the list when the same onuId shows up in
     * the unregistered or online group, so a later drop offline is reported again; power-off
     * replaces the list with an empty one.
     */
    private List<UserInfo> tempOffUserInfos = new ArrayList<>();

    /**
     * Results built for the current eighth group; a new list is made at the start of each such
     * group and flushed by sendData.
     */
    private List<HeCheckInfoResult> tempCallBackData = new ArrayList<>();

    /**
     * onuId of the last recently-online user reported, or -99 when there is none. It keeps the
     * same ONU from being reported with flag 3 twice, and is reset when that ONU appears offline
     * or unregistered.
     */
    private int tempJustUserInfo = -99;

    /**
     * 解析数据
     *
     * @param data
     */
    private void parseData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // 已注册组
            JSONArray on_inArray = jsonObject.optJSONArray("on");
            // 未注册组
            JSONArray n_regArray = jsonObject.optJSONArray("uncfg");
            // 未在线组
            JSONArray off_offArray = jsonObject.optJSONArray("off");
            // 最近上线用户
            JSONObject justJsonObject = jsonObject.optJSONObject("just");
            // 设备信息
            JSONObject cardInfoJsonObject = jsonObject.optJSONObject("cardInfo");
            //pon口类型
            String ponType = new CardInfo(cardInfoJsonObject).getPonModeString();
            // 最近上线用户
            UserInfo justUserInfo = new UserInfo(justJsonObject);
            // 已注册组
            List<UserInfo> on_in_List = jsonToUserInfo(on_inArray);
            // 未在线
            List<UserInfo> off_off_List = jsonToUserInfo(off_offArray);
            // 未注册组
            List<UserInfo> n_reg_List = jsonToUserInfo(n_regArray);
            // 用户数量
            int userSize = 0;
            // The recent user counts only when its hashCode is non-zero, the same test that gates
            // the flag-3 handling below; e.g. a recent user with 3 online, 2 offline and 1
            // unregistered gives userSize 7.
            if (justUserInfo.hashCode() != 0) {
                userSize = userSize + 1;
            }
            if (on_in_List.size() > 0) {
                userSize = userSize + on_in_List.size();
            }
            if (off_off_List.size() > 0) {
                userSize = userSize + off_off_List.size();
            }
            if (n_reg_List.size() > 0) {
                userSize = userSize + n_reg_List.size();
            }

            String onurxpwr = jsonObject.optString("onurxpwr");//1490单板接收光
            String oltrxpwr = jsonObject.optString("oltrxpwr");//1310单板接收光
            // One-shot request from heCheckAccessPointOPM, served before the eighth-group check.
            // opm1310 keeps the board's oltrxpwr only when the online group is non-empty and is
            // null otherwise; opm1490 always carries onurxpwr.
            if (isCallBackOPM) {
                isCallBackOPM = false;
                HeCheckOPM heCheckOPM = new HeCheckOPM();
                heCheckOPM.opm1310 = oltrxpwr;
                heCheckOPM.opm1490 = onurxpwr;
                if (on_in_List.size() > 0) {
                    heCheckOPM.opm1310 = oltrxpwr;
                } else {
                    heCheckOPM.opm1310 = null;
                }
                callback.onRevHeCheckResult(STATE_HECHECK_POWERON_SUCCESS, heCheckOPM);
            }
            // 每 8 组数据时返回全部数据
            if (groupNum % 8 != 0) {
                return;
            }
            // Example: groupNum 16 gives getherNum 2; groups that are not a multiple of 8 have
            // already returned above.
            int getherNum = groupNum / 8;

            //此处直接new一个新的
            tempCallBackData = new ArrayList<>();

            if (justUserInfo.hashCode() != 0) {
                // 设备注册状态
                for (UserInfo userInfo : on_in_List) {
                    // The recent user takes the PPPoE accounts of the online entry with the same
                    // onuId; if several match, the last one wins.
                    if (userInfo.onuId == justUserInfo.onuId) {
                        justUserInfo.pppoeAccounts = userInfo.pppoeAccounts;
                    }
                }
                // 只处理有PPPOE账号的最近上线用户
                try {
                    // A null or empty accounts array throws here and is caught below, so that user
                    // is skipped and the other groups are still processed.
                    if (justUserInfo.pppoeAccounts[0] != null && !justUserInfo.pppoeAccounts[0].equals("")) {
                        //需要过滤掉，已经处理过的，最近上的用户信息
                        if (justUserInfo.onuId != tempJustUserInfo) {
                            //记录，已经处理过的，最近上的用户信息
                            tempJustUserInfo = justUserInfo.onuId;
                            buildData(justUserInfo, userSize, getherNum, ponType, 3, onurxpwr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 判断是否有未在线用户
            if (off_off_List.size() != 0) {
                // 按顺序 翻转数据
                Collections.reverse(off_off_List);
                // 循环判断 是之前未在线集合是否存在改用户
                for (UserInfo userInfo : off_off_List) {
                    // Seeing the last recent ONU offline clears tempJustUserInfo, so when it
                    // returns it is reported with flag 3 again.
                    if (tempJustUserInfo == userInfo.onuId) {
                        tempJustUserInfo = -99;
                    }
                    boolean isContains = false;
                    for (UserInfo offInfo : tempOffUserInfos) {
                        if (offInfo.onuId == userInfo.onuId) {
                            isContains = true;
                            break;
                        }
                    }
                    // Only offline users not yet reported in this session are built, with flag 0;
                    // the others add nothing to this group.
                    if (!isContains) {
                        // 此时用户没有上过线
                        // 直接添加到未在线集合
                        tempOffUserInfos.add(userInfo);
                        buildData(userInfo, userSize, getherNum, ponType, 0, onurxpwr);
                    }
                }
            }

            if (n_reg_List.size() != 0) {
                // 按顺序 翻转数据
                Collections.reverse(n_reg_List);
                for (UserInfo userInfo : n_reg_List) {
                    if (tempJustUserInfo == userInfo.onuId) {
                        tempJustUserInfo = -99;
                    }
                    UserInfo offInfo = null;
                    for (UserInfo tmpOffInfo : tempOffUserInfos) {
                        if (tmpOffInfo.onuId == userInfo.onuId) {
                            offInfo = tmpOffInfo;
                            break;
                        }
                    }

                    if (offInfo != null) {
                        tempOffUserInfos.remove(offInfo);
                    }
                    // Unregistered users are reported in every eighth group with flag 2, after
                    // being dropped from the offline record so that a later offline state is
                    // reported anew.
                    buildData(userInfo, userSize, getherNum, ponType, 2, onurxpwr);
                }
            }

            // 按照llid排序，llid都为0时按onuId排序
            Collections.sort(on_in_List, new Comparator<UserInfo>() {
                @Override
                public int compare(UserInfo userInfo1, UserInfo userInfo2) {
                    int id1;
                    int id2;
                    if (userInfo1.llid == 0 && userInfo2.llid == 0) {
                        id1 = userInfo1.onuId;
                        id2 = userInfo2.onuId;
                    } else {
                        id1 = userInfo1.llid;
                        id2 = userInfo2.llid;
                    }
                    // Ascending order. When only one llid is zero the pair compares by llid, so
                    // the zero-llid entry sorts first.
                    return id1 - id2;
                }
            });
            if (on_in_List.size() != 0) {
                for (UserInfo userInfo : on_in_List) {
                    UserInfo offInfo = null;
                    for (UserInfo tmpOffInfo : tempOffUserInfos) {
                        if (tmpOffInfo.onuId == userInfo.onuId) {
                            offInfo = tmpOffInfo;
                            break;
                        }
                    }
                    if (offInfo != null) {
                        tempOffUserInfos.remove(offInfo);
                    }
                    // Online users are built last, after the recent, offline and unregistered
                    // ones, in the sorted order with flag 1.
                    buildData(userInfo, userSize, getherNum, ponType, 1, onurxpwr);
                }
            }
            sendData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对数据进行赋值(totalNum赋值)
     */
    private void sendData() {
        // total is overwritten with the number of results actually sent rather than userSize.
        // Example: with no recent user, 3 online, 1 unregistered and 2 offline users already
        // reported, userSize is 6 but 4 results go out, each with total 4.
        if (tempCallBackData.size() > 0) {
            int totalNum = tempCallBackData.size();
            for (HeCheckInfoResult result : tempCallBackData) {
                result.total = totalNum;
                if (callback != null) {
                    callback.onRevHeCheckResult(STATE_HECHECK_POWERON_SUCCESS, result);
                }
            }
        }
    }

    private void buildData(UserInfo userInfo, int userSize, int getherNum, String ponType, int flag, String onurxpwr) {
        // 获取到有效数据，关闭超时机制
        handler.removeCallbacks(timeoutRunnable);
        HeCheckInfoBean bean = new HeCheckInfoBean();
        bean.llid = userInfo.llid;
        bean.loid = userInfo.loid;
        bean.mac = userInfo.mac;
        bean.pppoeAccounts = userInfo.pppoeAccounts;
        bean.sn = userInfo.sn;
        bean.snPassword = userInfo.password;
        //没有上线的一定不显示
        if (flag == 0 || flag == 2) {
            bean.opm1310 = "";
        } else {
            bean.opm1310 = userInfo.oltrxpwr;
        }

        //如果当前用户强度为空时，用板子强度进行代替
        if (userInfo.onurxpwr == null || "".equals(userInfo.onurxpwr)) {
            bean.opm1490 = onurxpwr;
        } else {
            bean.opm1490 = userInfo.onurxpwr;
        }
        HeCheckInfoResult result = new HeCheckInfoResult();
        // Provisional count, replaced by sendData; curIndex below carries the onuId.
        result.total = userSize;
        result.curIndex = userInfo.onuId;
        result.getherNum = getherNum;
        result.ponType = ponType;
        result.updateflag = flag;
        result.infoBean = bean;
        tempCallBackData.add(result);
    }

    /**
     * Set by heCheckAccessPointOPM and cleared by parseData once one HeCheckOPM has been
     * delivered.
     */
    private boolean isCallBackOPM = false;

    /**
     * 获取接入点光强
     */
    public void heCheckAccessPointOPM() {
        // Only raises the request flag; the reading arrives through onRevHeCheckResult with the
        // power-on success state and a HeCheckOPM object.
        if (!ApplicationEngine.getInstance().isConnectState()) {
            callback.onRevState(STATE_HECHECK_POWERON_FAIL, "蓝牙未连接");
            return;
        }
        isCallBackOPM = true;
    }

    /**
     * 关闭核查
     */
    public void heCheckPowerOff() {
        if (!ApplicationEngine.getInstance().isConnectState()) {
            callback.onRevState(STATE_HECHECK_POWERON_FAIL, "蓝牙未连接");
            return;
        }
        // The power-on timeout ends with the check.
        handler.removeCallbacks(timeoutRunnable);
        // The dedupe state is reset so the next session reports every offline and recent user
        // again; groupNum is reset by the next power-on instead.
        tempJustUserInfo = -99;
        tempOffUserInfos = new ArrayList<>();
        // 关闭核查
        ServiceEngine.getServiceEngine().sendDataToService(new SetPAMPowerOnOffSignal(SetPAMPowerOnOffSignal.STOP));

        ApplicationEngine.getInstance().stopGetDataG();

        // Clears DataManager2's stored data and detaches the ApplicationEngine listener before
        // success is reported.
        DataManager2.getInstance().clearAllData();
        ApplicationEngine.getInstance().removeCallback();
        //稍作延时后回调
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRevState(STATE_HECHECK_POWEROFF_SUCCESS, "Success");
                }
            }
        }, 1000);
    }

    /**
     * JSON转对象
     */
    private List<UserInfo> jsonToUserInfo(JSONArray jsonArray) {
        List<UserInfo> datas = new ArrayList<UserInfo>();
        // A missing array yields an empty list; entries that are not JSON objects are logged and
        // skipped.
        if (jsonArray == null) return datas;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
                UserInfo userInfo = new UserInfo(jsonObject);
                datas.add(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }


    /**
     * Posted by power-on and removed by buildData and power-off; when it fires it reports timeout
     * exit but sends no stop signal.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onRevState(STATE_HECHECK_TIMEOUT_EXIT, "核查超时");
            }
        }
    };

    /**
     * Board-level optical readings for one access-point request.
     */
    public static class HeCheckOPM {
        public String opm1310;
        public String opm1490;
    }

    /**
     * One user's entry in a group delivery; updateflag is the flag passed to buildData.
     */
    public static class HeCheckInfoResult {
        public int total;//总数
        public int curIndex;//用户编号
        public int getherNum;//第几组数据
        public String ponType;//pon口类型
        public int updateflag;//更新标记 0 未在线  1在线   2 未注册  3 最近上线
        public HeCheckInfoBean infoBean;//核查的用户数据

        @Override
        public String toString() {
            return "HeCheckInfoResult{" +
                    "total=" + total +
                    ", curIndex=" + curIndex +
                    ", getherNum=" + getherNum +
                    ", ponType='" + ponType + '\'' +
                    ", updateflag=" + updateflag +
                    ", infoBean=" + infoBean.toString() +
                    '}';
        }
    }

    public static class HeCheckInfoBean {
        public String loid;//用户名
        public String pppoeAccounts[];//PPPOE
        public String sn;//sn
        public String snPassword;//sn密码
        public int llid; //用户LLID
        public String mac;//mac
        public String opm1310;
        public String opm1490;

        @Override
        public String toString() {
            return "HeCheckInfoBean{" +
                    "loid='" + loid + '\'' +
                    ", pppoeAccounts=" + Arrays.toString(pppoeAccounts) +
                    ", sn='" + sn + '\'' +
                    ", snPassword='" + snPassword + '\'' +
                    ", llid=" + llid +
                    ", mac='" + mac + '\'' +
                    ", opm1310='" + opm1310 + '\'' +
                    ", opm1490='" + opm1490 + '\'' +
                    '}';
        }
    }
}
