/*
 * Runs a polling loop on MyThread that sends a card-info request, then an unconfigured-ONU list
 * request and a LOID request, each time waiting on replyLock until readData, a 5 s timer or the
 * timeout wakes it. readData runs on the thread that delivers each reply and sorts LOID replies
 * into all, online and offline maps keyed by UserInfo.hashCode(). Once the last LOID of a round
 * arrives, it starts optical power requests. Firmware that passes the card-info version check uses
 * OpticalThread2 on a single-thread executor over devices still missing readings. Otherwise, when
 * the optical power preference is on, OpticalThread walks the collected LOID list. Each optical
 * request waits on opticalLock for a reply with flag -1, and the reply to the last request
 * releases MyThread.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.data.LoidDTO;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.reply.GetUncfgOnuListReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;
import com.brarero.sdk.service.command.signal.GetUncfgOnuListSignal;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ModelHomeNew implements BaseModel {

    private static final String TAG = "ModelHomeNew";
    /**
     * Sent in this order every round by MyThread: the unconfigured-ONU list first, then the LOID
     * request, which gets the longer 16 s wait.
     */
    private List<BaseSignal> baseSignals = new ArrayList<>();
    /**
     * Guards the round handshake. MyThread holds it for the whole round and releases it only
     * inside wait, and readData holds it while updating the maps, so reply handling never overlaps
     * the polling steps between waits.
     */
    private Object replyLock = new Object();
    /**
     * Handshake for single optical requests: OpticalThread and OpticalThread2 wait on it up to 2 s
     * per device, and readData notifies it for each optical reply with flag -1.
     */
    private Object opticalLock = new Object();
    private OpticalThread opticalThread;
    private MyThread myThread;
    /**
     * LOID entries gathered during a round for the older firmware path; cleared when the reply for
     * the last collected onuId arrives or when an OpticalThread pass ends.
     */
    private CopyOnWriteArrayList<LoidDTO> mLoidDTOS = new CopyOnWriteArrayList<>();
    /**
     * Devices queued for the next OpticalThread2 pass; filled by find() and emptied when the pass
     * ends.
     */
    private CopyOnWriteArrayList<UserInfo> mUserInfo = new CopyOnWriteArrayList<>();
    private byte onuId;
    /**
     * Total from the most recent LOID reply; on the older path zero sends one request for ONU 0
     * instead of starting OpticalThread.
     */
    private int loidTotal;
    //所有loid
    private Map<Integer, UserInfo> allUserInfoMap = new LinkedHashMap<>();
    //在线
    private Map<Integer, UserInfo> onUserInfoMap = new LinkedHashMap<>();
    //离线
    private Map<Integer, UserInfo> offUserInfoMap = new LinkedHashMap<>();

    /**
     * Set from each card-info reply whose voaFlag is 0x76; decides which optical path a completed
     * LOID round takes.
     */
    private boolean isNewVersion = false;
    /**
     * Requests still to send in the current OpticalThread2 pass; the optical reply handler frees
     * MyThread only once this reaches 0.
     */
    private volatile int num = 0;

    /**
     * One instance reused for every round's card-info request.
     */
    private GetCardInfoSignal getCardInfoSignal = new GetCardInfoSignal();

    private ExecutorService executorService;

    public ModelHomeNew() {
        baseSignals.add(new GetUncfgOnuListSignal());
        baseSignals.add(new GetLoidSignal());
        // A single worker runs OpticalThread2 passes one after another, so a pass queued while
        // another runs starts only after that one ends.
        executorService = Executors.newSingleThreadExecutor();

    }

    /**
     * Cancelling only clears the old thread's flag, so it still finishes its current round of
     * waits while the new thread starts.
     */
    @Override
    public void start() {
        if (myThread != null) {
            myThread.cancel();
            myThread = null;
        }
        myThread = new MyThread();
        myThread.start();
    }

    /**
     * Prepares an OpticalThread2 pass after a full LOID round. Devices missing from this round are
     * moved to the offline map first. Each online device is then queued unless StringUtil.is0 is
     * false for all three power fields of its stored record. onUserInfoMap is emptied afterwards
     * so the next round rebuilds it.
     */
    private void find() {
        findOffUserInfos();
        /**
         *找出光功率尚未读全的在线设备
         */
        for (Map.Entry<Integer, UserInfo> entry : onUserInfoMap.entrySet()) {
            UserInfo userInfo = entry.getValue();
            // The record in allUserInfoMap is checked rather than the online copy, because
            // setOptical writes readings only into the stored records.
            UserInfo stored = allUserInfoMap.get(userInfo.hashCode());
            if (!StringUtil.is0(stored.oltrxpwrvalue) && !StringUtil.is0(stored.oltrxpwr) && !StringUtil.is0(stored.onurxpwr)) {
                continue;
            }
            mUserInfo.add(userInfo);
        }
        onUserInfoMap.clear();
    }

    public void clearAllONU() {
        LogcatUtil.e(">>>>>>清空了");
        if (allUserInfoMap != null) {
            onUserInfoMap.clear();
            offUserInfoMap.clear();
            allUserInfoMap.clear();
        }
    }

    /**
     * Any device in allUserInfoMap that did not report this round goes into offUserInfoMap and
     * loses its oltrxpwrvalue and oltrxpwr readings; nothing is removed from allUserInfoMap here.
     */
    public synchronized void findOffUserInfos() {
        for (Map.Entry<Integer, UserInfo> entry : allUserInfoMap.entrySet()) {
            if (!onUserInfoMap.containsKey(entry.getKey())) {
                offUserInfoMap.put(entry.getKey(), entry.getValue());
                allUserInfoMap.get(entry.getKey()).oltrxpwrvalue = "";
                allUserInfoMap.get(entry.getKey()).oltrxpwr = "";
            }
        }
    }

    /**
     * Called for each LOID reply, so a device that reports again stops counting as offline.
     */
    private void removeOffUserInfos(UserInfo userInfo) {
        if (offUserInfoMap.containsKey(userInfo.hashCode())) {
            offUserInfoMap.remove(userInfo.hashCode());
        }
    }

    private Timer timer;

    /**
     * Arms a one-shot 5 s fallback that notifies replyLock, so MyThread is woken even if no
     * optical reply comes; each optical request re-arms it and each optical reply cancels it.
     */
    private void timerTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LogcatUtil.d("唤醒");
                synchronized (replyLock) {
                    replyLock.notify();
                }
            }
        };
        cancelTimerTask();                  // the timer armed before ends with its thread
        // A fresh Timer is made each time because a cancelled Timer cannot schedule further tasks.
        timer = new Timer();
        timer.schedule(task, 5000);
    }

    private void cancelTimerTask() {
        LogcatUtil.d("取消");
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Short 30 ms pause before each optical request; an interrupt is only logged.
     */
    private void sleep() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes replyLock before anything else, so a reply that arrives while MyThread is between
     * waits, for instance in its 100 ms pause, blocks the caller until MyThread waits again. Each
     * branch notifies only when a reply ends a step.
     */
    @Override
    public void readData(BaseReply reply) {
        synchronized (replyLock) {
            if (reply instanceof GetLoidReply) {
                GetLoidReply getLoidReply = (GetLoidReply) reply;
                mLoidDTOS.add(getLoidReply.loidDTO);
                loidTotal = getLoidReply.loidTotal;
                // An existing record stays in allUserInfoMap so its earlier readings survive,
                // while onUserInfoMap always takes the newest copy.
                UserInfo userInfo = new UserInfo(getLoidReply);
                removeOffUserInfos(userInfo);
                if (!allUserInfoMap.containsKey(userInfo.hashCode())) {
                    allUserInfoMap.put(userInfo.hashCode(), userInfo);
                }
                //添加在线ONU
                onUserInfoMap.put(userInfo.hashCode(), userInfo);
                // Only the last LOID of a round goes on: with loidIndex 3 of loidTotal 5 the
                // method returns here without notifying, and with 5 of 5 it starts the optical
                // step. A null loidDTO also returns here.
                if (getLoidReply.loidDTO == null || getLoidReply.loidDTO.getLoidIndex() != getLoidReply.loidDTO.getLoidTotal()) {
                    return;
                }
                if (isNewVersion) {
                    /**
                     * 新版本固件：逐个查询光功率尚未读全的在线设备
                     */
                    find();
                    if (mUserInfo.size() != 0) {
                        // num starts at the queue size and OpticalThread2 counts it down before
                        // each send, so only the reply to the last request sees 0.
                        num = mUserInfo.size();
                        if (!executorService.isShutdown())
                            executorService.execute(new OpticalThread2(mUserInfo));
                    } else {
                        LogcatUtil.d("没有设备");
                        // With nothing queued, a single request for ONU 0 goes out behind the 5 s
                        // fallback, and its flag -1 reply finds mUserInfo empty and releases
                        // MyThread.
                        sleep();
                        timerTask();
                        ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0));
                    }
                } else {
                    if (SharedPreferenceUtils.getOpticalPower()) {
                        onuId = getLoidReply.onuId;
                        if (loidTotal == 0) {
                            LogcatUtil.d("没有设备");
                            ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0));
                        } else {
                            // The running pass is only flagged to stop; the new one cannot enter
                            // opticalLock until the old pass leaves its synchronized block.
                            if (opticalThread != null) {
                                opticalThread.cancel();
                            }
                            opticalThread = new OpticalThread(mLoidDTOS);
                            opticalThread.start();
                        }
                    } else {
                        //正常的返回
                        replyLock.notify();
                    }
                }

            } else if (reply instanceof GetUncfgOnuListReply) {
                GetUncfgOnuListReply uncfgReply = (GetUncfgOnuListReply) reply;
                // Only the final page ends the step; earlier pages leave MyThread waiting.
                if (uncfgReply.loidTotal == uncfgReply.loidIndex) {
                    replyLock.notify();
                }
            } else if (reply instanceof GetOnuRssiReply) {
                replyLock.notify();
            } else if (reply instanceof GetCardInfoReply) {
                GetCardInfoReply replyCard = (GetCardInfoReply) reply;
                // Other voaFlag values neither change isNewVersion nor notify, so MyThread's 1 s
                // wait runs out.
                if (replyCard.voaFlag == 0x76) {
                    String version = replyCard.getVersion();
                    // Reads the six characters after the first underscore. For "A_190501x",
                    // startIndex is 2 and the length is 9, so substring(2, 8) gives 190501, which
                    // is at least 190416 and selects the new path. No underscore, or fewer than
                    // seven characters after it, keeps the old path.
                    int startIndex = version.indexOf("_") + 1;
                    if (startIndex == 0 || startIndex + 6 > version.length() - 1) {
                        isNewVersion = false;
                        replyLock.notify();
                        return;
                    }
                    String versionDate = version.substring(startIndex, startIndex + 6);
                    // Characters that are not digits make Integer.parseInt throw, leaving readData
                    // before the notify.
                    if (Integer.parseInt(versionDate) < 190416) {
                        isNewVersion = false;
                    } else {
                        isNewVersion = true;
                    }
                    replyLock.notify();
                }
            } else if (reply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply replyOptical = (GetOpticalModuleinfoReply) reply;
                // Any optical reply cancels the pending 5 s fallback.
                cancelTimerTask();
                if (isNewVersion) {
                    // A reply with flag -1 ends one device's request. With 3 devices queued, num
                    // drops to 2, 1 and 0 as requests go out, so only the third reply notifies
                    // MyThread.
                    if (replyOptical.flag == -1) {
                        if (mUserInfo.size() == 0) {
                            LogcatUtil.d("1......");
                            replyLock.notify();
                        } else {
                            if (num == 0) {
                                replyLock.notify();
                            }
                            LogcatUtil.d("2......");
                        }
                        // Flag -1 replies fill oltrxpwr and onurxpwr; other flags fill the two
                        // value fields.
                        setOptical(replyOptical);
                    } else {
                        setOptical(replyOptical);
                    }

                } else {
                    if (SharedPreferenceUtils.getOpticalPower()) {
                        if (!(mLoidDTOS.size() == 0)) {
                            // The older path treats the reply for the last collected entry's onuId
                            // as the end of the pass and clears the list for the next round.
                            if (mLoidDTOS.get(mLoidDTOS.size() - 1).getOnuId() == replyOptical.onuid) {
                                mLoidDTOS.clear();
                                replyLock.notify();
                                LogcatUtil.d("清空loid");
                            }
                        }
                    } else {
                        if (replyOptical.flag == -1) {
                            replyLock.notify();
                        }
                    }
                }
            }
        }
        // Taken after replyLock is released. Each flag -1 reply lets the waiting optical thread
        // send its next request.
        synchronized (opticalLock) {
            if (reply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply replyOptical = (GetOpticalModuleinfoReply) reply;
                if (replyOptical.flag == -1) {
                    opticalLock.notify();
                    LogcatUtil.d("3......" + num);
                }
            }
        }

    }

    /**
     * Updates every stored record whose onuId matches, so two records sharing an onuId both get
     * the reading.
     */
    private void setOptical(GetOpticalModuleinfoReply replyOptical) {
        for (Map.Entry<Integer, UserInfo> entry : allUserInfoMap.entrySet()) {
            UserInfo userInfo = entry.getValue();
            if (userInfo.onuId == replyOptical.onuid) {
                if (replyOptical.flag == -1) {
                    userInfo.oltrxpwr = replyOptical.getOLTRXPER();
                    userInfo.onurxpwr = replyOptical.getONURXPWR();
                } else {
                    userInfo.oltrxpwrvalue = replyOptical.getOLTRXPER();
                    userInfo.onurxpwrvalue = replyOptical.getONURXPWR();
                }

            }
        }
    }

    /**
     * Order matters: threads are flagged first, then both locks are notified so any wait in
     * progress ends early. The executor gets 1 s before shutdownNow interrupts a running
     * OpticalThread2, and only then are the collections emptied.
     */
    @Override
    public void close() {
        cancelTimerTask();
        if (myThread != null) {
            myThread.cancel();
        }
        myThread = null;
        if (opticalThread != null) {
            opticalThread.cancel();
        }
        opticalThread = null;
        synchronized (replyLock) {
            replyLock.notifyAll();
        }
        synchronized (opticalLock) {
            opticalLock.notifyAll();
        }
        executorService.shutdown();
        try {
            if (!executorService.awaitTermination(1, TimeUnit.SECONDS)) {
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            executorService.shutdownNow();
            Thread.currentThread().interrupt();
        }
        allUserInfoMap.clear();
        mUserInfo.clear();
        mLoidDTOS.clear();
        onUserInfoMap.clear();
        offUserInfoMap.clear();

        LogcatUtil.d(">>>>>>退出。。。。。。");
    }


    class MyThread extends Thread {
        private volatile boolean isRun;

        /**
         * A round is at most 1 s + 10 s + 16 s of waits plus two 100 ms pauses, about 27.2 s.
         */
        @Override
        public void run() {
            super.run();
            isRun = true;
            while (isRun) {
                LogcatUtil.d("当前模式：" + TAG);

                synchronized (replyLock) {
                    // A card-info reply within the 1 s wait sets isNewVersion before the LOID step
                    // of the same round uses it.
                    ServiceEngine.getServiceEngine().sendDataToService(getCardInfoSignal);
                    try {
                        replyLock.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    for (BaseSignal baseSignal : baseSignals) {
                        ServiceEngine.getServiceEngine().sendDataToService(baseSignal);
                        int time = 10000;
                        if (baseSignal instanceof GetLoidSignal) {
                            time = 16000;
                        }
                        try {
                            replyLock.wait(time);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Sleeps while still holding replyLock, so replies arriving now queue
                            // in readData.
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Ends the loop only after the current round; close's notifyAll cuts short just the wait
         * in progress.
         */
        public void cancel() {
            isRun = false;
        }
    }

    /**
     * Walks a snapshot iterator of the LOID list, sending one optical request per entry 30 ms
     * apart and waiting up to 2 s on opticalLock for its flag -1 reply, then empties the list.
     */
    class OpticalThread extends Thread {
        public boolean isRun = false;
        private CopyOnWriteArrayList<LoidDTO> loidDTOS;

        public OpticalThread(CopyOnWriteArrayList<LoidDTO> loidDTOS) {
            this.loidDTOS = loidDTOS;
        }

        @Override
        public void run() {
            Iterator<LoidDTO> iterator = loidDTOS.iterator();
            isRun = true;
            synchronized (opticalLock) {
                while (iterator.hasNext() && isRun) {
                    ModelHomeNew.this.sleep();
                    LoidDTO loidDTO = iterator.next();
                    timerTask();
                    ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal(loidDTO.getOnuId()));
                    try {
                        opticalLock.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mLoidDTOS.clear();
            }
        }

        public void cancel() {
            isRun = false;
        }
    }

    /**
     * Run as a task on the single-thread executor, not started as a thread. Its run walks the
     * enclosing model's mUserInfo field directly, counting num down before each request, and
     * empties that list when the pass ends.
     */
    class OpticalThread2 extends Thread {
        public boolean isRun = false;

        public OpticalThread2(CopyOnWriteArrayList<UserInfo> mUserInfo) {

        }

        @Override
        public void run() {
            Iterator<UserInfo> iterator = mUserInfo.iterator();
            isRun = true;
            synchronized (opticalLock) {
                while (iterator.hasNext() && isRun) {
                    num--;
                    UserInfo userInfo = iterator.next();
                    ModelHomeNew.this.sleep();
                    timerTask();
                    // The cast keeps only the low 8 bits of onuId.
                    ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) userInfo.onuId));
                    try {
                        opticalLock.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isRun = false;                      // close() interrupts: the pass ends
                    }
                }
                mUserInfo.clear();
            }
        }

        public void cancel() {
            isRun = false;
        }
    }
}
