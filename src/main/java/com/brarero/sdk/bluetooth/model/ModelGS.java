/*
 * Runs a reply-driven polling cycle over the service. A worker thread holds lock and sends
 * card-info and loid requests in turn, blocking after each until readData notifies it or a timeout
 * passes. Loid replies collect in mLoidDTOS. When the last one arrives, a second thread requests
 * optical module info for each entry, waiting on lock2 for a reply with flag -1 before the next.
 * If loidTotal is 0, a single request for ONU 0 is sent instead, and a timer wakes the worker
 * after 2 s unless an optical info reply cancels it first. close stops both threads and wakes
 * every waiter.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 模式：GS
 */
public class ModelGS implements BaseModel {
    private static final String TAG = "GS";
    private List<BaseSignal> baseSignals = new ArrayList<>();
    private Object lock = new Object();
    private Object lock2 = new Object();
    private int loidTotal;
    private byte onuId;
    /**
     * OpticalThread iterates this list and clears it when finished. readData also clears it once
     * the optical info for the last entry's ONU arrives.
     */
    private CopyOnWriteArrayList<LoidDTO> mLoidDTOS = new CopyOnWriteArrayList<>();
    private MyThread myThread;
    private volatile int flag = 0;
    private ExecutorService executorService;
    private OpticalThread opticalThread;
    private Timer timer;

    public ModelGS() {
        baseSignals.add(new GetCardInfoSignal());
        baseSignals.add(new GetLoidSignal());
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
        // readData can enter only while the worker is inside lock.wait, because the worker holds
        // lock everywhere else in its pass, including the 100 ms sleep. Each notify here ends the
        // worker's current wait early.
        synchronized (lock) {
            if (baseReply instanceof GetLoidReply) {
                GetLoidReply getLoidReply = (GetLoidReply) baseReply;
                mLoidDTOS.add(getLoidReply.loidDTO);
                loidTotal = getLoidReply.loidTotal;
                if (getLoidReply.loidDTO != null) {
                    // The batch ends at the fragment whose index equals its total, e.g. index 3 of
                    // total 3. Earlier fragments are only collected.
                    if (getLoidReply.loidDTO.getLoidIndex() == getLoidReply.loidDTO.getLoidTotal()) {
                        onuId = getLoidReply.onuId;
                        if (loidTotal == 0) {
                            LogcatUtil.d("没有设备");
                            ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0));
                            timerTask();
                        } else {
                            // A previous optical thread only has its flag cleared. The new one
                            // must wait for lock2 until the old one waits or finishes.
                            if (opticalThread != null) {
                                opticalThread.cancel();
                            }
                            opticalThread = new OpticalThread(mLoidDTOS);
                            opticalThread.start();
                        }
                    }
                }
            } else if (baseReply instanceof GetOnuRssiReply) {
                lock.notify();
            } else if (baseReply instanceof GetCardInfoReply) {
                GetCardInfoReply getCardInfoReply = (GetCardInfoReply) baseReply;
                LogcatUtil.d(getCardInfoReply.toString());
                // Any nonzero voaFlag ends the 15 s card-info wait. A zero leaves the worker
                // waiting until timeout.
                if (getCardInfoReply.voaFlag != 0) {
                    lock.notify();
                }
            } else if (baseReply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply getOpticalModuleinfoReply = (GetOpticalModuleinfoReply) baseReply;
                cancelTimerTask();
                // A reply for the ONU of the last collected entry marks the batch done. The list
                // is emptied and the worker leaves its 60 s loid wait.
                if (mLoidDTOS.size() != 0 && mLoidDTOS.get(mLoidDTOS.size() - 1).getOnuId() == getOpticalModuleinfoReply.onuid) {
                    mLoidDTOS.clear();
                    lock.notify();
                    LogcatUtil.d("清空loid");
                }
            }

        }
        // OpticalThread moves on to its next ONU early only for flag -1. Other optical replies
        // leave it to its 2 s timeout.
        synchronized (lock2) {
            if (baseReply instanceof GetOpticalModuleinfoReply) {
                cancelTimerTask();
                if (((GetOpticalModuleinfoReply) baseReply).flag == -1) {
                    lock2.notify();
                }
            }
        }
    }

    /**
     * Arms a one-shot 2 s fallback that wakes the worker when the zero-loid optical request gets
     * no reply. A cancelled Timer cannot schedule again, so a new one is built each time.
     */
    private void timerTask() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                LogcatUtil.d("唤醒");
                synchronized (lock) {
                    lock.notify();
                }
            }
        };
        cancelTimerTask();                  // the timer armed before ends with its thread
        timer = new Timer();
        timer.schedule(timerTask, 2000);
    }

    private void cancelTimerTask() {
        LogcatUtil.d("取消");
        if (timer != null) {
            timer.cancel();
        }

    }

    @Override
    public void close() {
        cancelTimerTask();
        // Clearing flags does not end a pass midway; the notifyAll calls only cut current waits
        // short. If closed during the card-info wait, the worker still sends the loid request and
        // may wait up to 60 s before exiting.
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
                        // One pass with no replies takes about 15 s + 0.1 s + 60 s + 0.1 s = 75.2
                        // s.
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
            // A CopyOnWriteArrayList iterator reads a snapshot, so entries added or cleared after
            // this point do not change this loop.
            Iterator<LoidDTO> iterator = loidDTOS.iterator();
            isRun = true;
            synchronized (lock2) {
                while (iterator.hasNext() && isRun) {
                    LoidDTO loidDTO = iterator.next();
                    ModelGS.this.sleep();
                    ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal(loidDTO.getOnuId()));
                    try {
                        // Ends early on a flag -1 reply, otherwise after 2 s. With the 30 ms
                        // pause, 3 silent entries take about 3 × 2.03 s.
                        lock2.wait(2000);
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

    private void sleep() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
