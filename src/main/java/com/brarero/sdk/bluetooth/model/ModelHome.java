/*
 * Polls the service on a worker thread that holds lock, sends card-info and loid requests, and
 * blocks after each until readData notifies it or a timeout passes. The optical-power setting
 * chooses how optical module info is fetched. When it is set, the loid replies gathered in
 * mLoidDTOS go to a second thread that requests each ONU in turn, waiting on lock2 for a reply
 * with flag -1. When it is unset, a single request for ONU 0 joins the worker's own list. close
 * stops both threads and wakes any waits.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.data.LoidDTO;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModelHome implements BaseModel {

    private static final String TAG = "ModelHome";

    private List<BaseSignal> baseSignals = new ArrayList<>();
    private Object lock = new Object();
    private Object lock2 = new Object();
    private int loidTotal;
    private byte onuId;
    private CopyOnWriteArrayList<LoidDTO> mLoidDTOS = new CopyOnWriteArrayList<>();
    private MyThread myThread;
    private volatile int flag = 0;
    private ExecutorService executorService;
    private OpticalThread opticalThread;

    public ModelHome() {
        baseSignals.add(new GetCardInfoSignal());
        baseSignals.add(new GetLoidSignal());
        // The request list is built once here, while readData reads the setting again on every
        // reply. The added request gets the default 15 s wait.
        if (!SharedPreferenceUtils.getOpticalPower()) {//光功率不自动更新
            baseSignals.add(new GetOpticalModuleInfoRequestSignal((byte) 0));
        }
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void start() {
        if (myThread != null) {
            myThread.cancel();
            myThread = null;
        }
        myThread = new MyThread();
        myThread.start();
    }

    @Override
    public void readData(BaseReply baseReply) {
        synchronized (lock) {
            if (baseReply instanceof GetLoidReply) {
                GetLoidReply getLoidReply = (GetLoidReply) baseReply;
                mLoidDTOS.add(getLoidReply.loidDTO);
                loidTotal = getLoidReply.loidTotal;
                if (getLoidReply.loidDTO != null) {
                    // Acts only on the fragment whose index equals its total, e.g. index 2 of
                    // total 2.
                    if (getLoidReply.loidDTO.getLoidIndex() == getLoidReply.loidDTO.getLoidTotal()) {
                        if (SharedPreferenceUtils.getOpticalPower()) {
                            onuId = getLoidReply.onuId;
                            // No timer backs this request. The worker leaves its 60 s loid wait
                            // only when the optical reply for the last collected entry's ONU
                            // arrives.
                            if (loidTotal == 0) {
                                LogcatUtil.d("没有设备");
                                ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0));
                            } else {
                                if (opticalThread != null) {
                                    opticalThread.cancel();
                                }
                                opticalThread = new OpticalThread(mLoidDTOS);
                                opticalThread.start();
                            }
                        } else {
                            // Without the setting, the loid wait ends as soon as the batch is
                            // complete, and the worker goes on to its own optical request.
                            lock.notify();
                        }
                    }
                }
            } else if (baseReply instanceof GetOnuRssiReply) {
                lock.notify();
            } else if (baseReply instanceof GetCardInfoReply) {
                GetCardInfoReply getCardInfoReply = (GetCardInfoReply) baseReply;
                // Only a voaFlag of exactly 118 wakes the worker. Any other value leaves the
                // card-info wait to run its full 15 s.
                if (getCardInfoReply.voaFlag == 118) {
                    lock.notify();
                }
            } else if (baseReply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply getOpticalModuleinfoReply = (GetOpticalModuleinfoReply) baseReply;
                // With the setting, a reply for the last entry's ONU ends the loid wait. Without
                // it, flag -1 ends the worker's wait on its ONU 0 request.
                if (SharedPreferenceUtils.getOpticalPower()) {
                    if (mLoidDTOS.size() != 0 && mLoidDTOS.get(mLoidDTOS.size() - 1).getOnuId() == getOpticalModuleinfoReply.onuid) {
                        mLoidDTOS.clear();
                        lock.notify();
                        LogcatUtil.d("清空loid");
                    }
                } else {
                    if (getOpticalModuleinfoReply.flag == -1) {
                        lock.notify();
                    }
                }

            }

        }
        // This runs for every reply with flag -1, even when the setting is off and no optical
        // thread is waiting on lock2.
        synchronized (lock2) {
            if (baseReply instanceof GetOpticalModuleinfoReply) {
                if (((GetOpticalModuleinfoReply) baseReply).flag == -1) {
                    lock2.notify();
                }
            }
        }
    }


    @Override
    public void close() {
        // Clearing flags does not stop a pass midway. The worker still sends the remaining
        // requests of its current pass, each waiting up to its timeout.
        if (myThread != null) {
            myThread.cancel();
        }
        myThread = null;
        if (opticalThread != null) {
            opticalThread.cancel();
        }
        opticalThread = null;
        synchronized (lock) {
            lock.notifyAll();
        }
        synchronized (lock2) {
            lock2.notifyAll();
        }
        mLoidDTOS.clear();
        LogcatUtil.d("退出。。。。。。");
    }

    class MyThread extends Thread {
        private volatile boolean isRun;

        @Override
        public void run() {
            super.run();
            isRun = true;
            while (isRun) {
                LogcatUtil.d("当前模式：" + TAG);
                synchronized (lock) {
                    for (BaseSignal baseSignal : baseSignals) {
                        ServiceEngine.getServiceEngine().sendDataToService(baseSignal);
                        // With the setting off, a pass with no replies waits 15 s + 60 s + 15 s
                        // plus 3 × 0.1 s, about 90.3 s.
                        int timeout = 15000;
                        if (baseSignal instanceof GetLoidSignal) {
                            timeout = 60000;
                        }
                        try {
                            lock.wait(timeout);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        public void cancel() {
            isRun = false;
        }
    }

    class OpticalThread extends Thread {
        public boolean isRun = false;
        private CopyOnWriteArrayList<LoidDTO> loidDTOS;

        public OpticalThread(CopyOnWriteArrayList<LoidDTO> loidDTOS) {
            this.loidDTOS = loidDTOS;
        }

        @Override
        public void run() {
            // The snapshot iterator fixes this loop to the entries present now, even if readData
            // clears the list meanwhile.
            Iterator<LoidDTO> iterator = loidDTOS.iterator();
            isRun = true;
            synchronized (lock2) {
                while (iterator.hasNext() && isRun) {
                    LoidDTO loidDTO = iterator.next();
                    ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal(loidDTO.getOnuId()));
                    try {
                        // Ends early when readData sees flag -1, otherwise after 2 s for each ONU.
                        lock2.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Clears the shared list even when the loop was cancelled.
                mLoidDTOS.clear();
            }
        }

        public void cancel() {
            isRun = false;
        }
    }
}
