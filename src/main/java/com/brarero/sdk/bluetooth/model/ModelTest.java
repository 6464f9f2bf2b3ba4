/*
 * Collects every LOID the device reports and then requests optical power for each one. MyThread
 * keeps sending GetLoidSignal. readData appends each GetLoidReply to mLoidDTOS and, when the last
 * index arrives, either asks directly for optical info of onu 0 or hands the list to OpticalThread
 * on a single-thread executor. OpticalThread requests each ONU in turn, paced by notifies from
 * readData on opticalLock, and clears the shared list at the end. loidLock and opticalLock keep
 * the two handshakes apart, and close() stops the loop and the executor.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.data.LoidDTO;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 点收光功率
 */
public class ModelTest implements BaseModel {
    private static final String TAG = ModelTest.class.getSimpleName();
    private List<BaseSignal> baseSignals = null;
    private MyThread myThread;
    private OpticalThread opticalThread;
    private Object loidLock = new Object();
    private Object opticalLock = new Object();
    private byte onuId;
    private ExecutorService executorService;
    /**
     * Shared by readData, which appends to it and clears it, and OpticalThread, which iterates it
     * and clears it; the copy-on-write list lets iteration go on while entries are added.
     */
    private CopyOnWriteArrayList<LoidDTO> mLoidDTOS = new CopyOnWriteArrayList<>();
    /**
     * Decremented once per optical reply whose flag is -1 and otherwise only logged; nothing
     * resets it while the model lives.
     */
    private volatile int flag=0;

    public ModelTest() {
        baseSignals = new ArrayList<BaseSignal>();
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
    public void readData(BaseReply reply) {
        // Blocks while MyThread sleeps holding loidLock. MyThread's wait() releases loidLock, so this can run
        // and notify it.
        synchronized (loidLock) {
            if (reply instanceof GetLoidReply) {
                GetLoidReply loidReply = (GetLoidReply) reply;
                mLoidDTOS.add(loidReply.loidDTO);
                // Replies come as index 1..total, e.g. a total of 3 triggers the optical step only
                // on the reply with index 3. A reply with total 0 matches on index 0.
                if (loidReply.loidDTO.getLoidIndex() == loidReply.loidDTO.getLoidTotal()) {
                    onuId = loidReply.onuId;
                    LogcatUtil.d(onuId);
                    if (loidReply.loidDTO.getLoidTotal() == 0) {
                        ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 0));//直接获取该onu的光功率
                    } else {
                        executorService.execute(new OpticalThread(mLoidDTOS));
                    }
                }
            } else if (reply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply opticalReply = (GetOpticalModuleinfoReply) reply;
                // Only a reply for the ONU of the most recently added LOID ends the round: the
                // list is emptied and MyThread is woken from its 4-second wait.
                if (mLoidDTOS.size() != 0 && mLoidDTOS.get(mLoidDTOS.size() - 1).getOnuId() == opticalReply.onuid) {
                    mLoidDTOS.clear();
                    loidLock.notify();
                    LogcatUtil.d("清空loid");
                }

            }
        }
        synchronized (opticalLock){
            if (reply instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply opticalReply = (GetOpticalModuleinfoReply) reply;
                // Only flag -1 is handled; other values do nothing here. A reply for onu 0 is
                // counted but does not wake OpticalThread, which then waits out its full 200 ms.
                switch (opticalReply.flag){
                    case -1:
                        flag--;
                        if(opticalReply.onuid!=0) {
                            opticalLock.notify();
                        }
                        LogcatUtil.d("-------------------------flag:"+flag);
                        break;
                }
            }
        }
    }

    @Override
    public void close() {
        if (myThread != null)
            myThread.cancel();
        myThread = null;
        // After shutdown() the executor rejects later execute() calls, so OpticalThread is only
        // scheduled before close().
        executorService.shutdown();
        mLoidDTOS.clear();
        LogcatUtil.d("退出。。。。。。");
    }

    /**
     * 循环发送loid给底层
     */
    class MyThread extends Thread {
        private boolean isRun;

        @Override
        public void run() {
            super.run();
            isRun = true;
            // Each round sends GetLoidSignal, waits up to 4 s for readData's notify, then sleeps 2
            // s. The sleep still holds loidLock.
            while (isRun) {
                LogcatUtil.d("当前模式：" + TAG);
                synchronized (loidLock) {
                    for (BaseSignal b : baseSignals) {
                        ServiceEngine.getServiceEngine().sendDataToService(b);
                        try {
                            loidLock.wait(1000 * 4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Thread.sleep(1000 * 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }


        }

        /**
         * Takes effect at the next loop check, once the current round's wait and 2-second sleep
         * have finished.
         */
        public void cancel() {
            isRun = false;
        }
    }

    /**
     * 获取loid的光功率
     */
    class OpticalThread extends Thread {

        private CopyOnWriteArrayList<LoidDTO> loidDTOS;

        /**
         * Keeps the list reference, not a copy, so the clear at the end empties mLoidDTOS itself.
         */
        public OpticalThread(CopyOnWriteArrayList<LoidDTO> loid) {
            this.loidDTOS = loid;
        }

        @Override
        public void run() {
            LogcatUtil.d("开始获取测量点光功率................................" + loidDTOS.size());
            // Taken before locking opticalLock, so this pass walks the entries present at this moment only.
            Iterator<LoidDTO> iterator = loidDTOS.iterator();
            synchronized (opticalLock) {
                while (iterator.hasNext()) {
                    LoidDTO l = iterator.next();
                    ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal(l.getOnuId()));
                    LogcatUtil.d("-------------------------flag:" + flag);
                    try {
                        // Woken early by readData for a -1 reply with a non-zero onuid; each ONU
                        // then takes 300 to 500 ms in all.
                        opticalLock.wait(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mLoidDTOS.clear();
            }

        }
    }
}
