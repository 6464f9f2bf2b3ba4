/*
 * Polls card information on a background thread. start() raises isRun and launches MyThread, which
 * repeatedly sends each queued signal (only the GetCardInfoSignal added in the constructor)
 * through the service engine and then pauses. close() only clears isRun, so the thread stops at
 * the next check of its loop. readData ignores every reply.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本系统模式
 */
public class ModelSystem implements BaseModel {
    private List<BaseSignal> baseSignals = null;
    private MyThread myThread;
    private Object lock = new Object();
    private volatile boolean isRun;

    public ModelSystem() {
        baseSignals = new ArrayList<BaseSignal>();
        baseSignals.add(new GetCardInfoSignal());
    }

    @Override
    public void start() {
        isRun = true;                       // before the thread runs, so a close() right after start is kept
        myThread = new MyThread();
        myThread.start();
    }

    @Override
    public void readData(BaseReply reply) {

    }

    @Override
    public void close() {
        isRun = false;
    }




    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            synchronized (lock) {
                while (isRun) {
                    for (BaseSignal b : baseSignals) {
                        ServiceEngine.getServiceEngine().sendDataToService(b);
                        try {
                            // readData never notifies lock, so each wait lasts the full 5 s unless
                            // interrupted. With the one signal a round takes about 7 s, which is
                            // the longest delay before close() takes effect.
                            lock.wait(1000 * 5);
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
    }

}
