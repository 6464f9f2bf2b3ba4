/*
 * Repeats a card-info request about every 8 s on a background thread until closed. readData does
 * nothing, so nothing here notifies lock. Each 5 s wait therefore runs to its end before the 3 s
 * sleep.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;

import java.util.ArrayList;
import java.util.List;

public class ModelLoidItem implements BaseModel {
    private List<BaseSignal> baseSignals = new ArrayList<>();
    private MyThread myThread;
    private Object lock = new Object();

    /**
     * An earlier thread is only flagged to stop, so it may finish its current cycle alongside the
     * new one.
     */
    @Override
    public void start() {
        baseSignals.add(new GetCardInfoSignal());
        if (myThread != null) {
            myThread.cancel();
            myThread = null;
        }
        myThread = new MyThread();
        myThread.start();
    }

    @Override
    public void readData(BaseReply reply) {

    }

    /**
     * No notify follows the cancel, so the thread can run for up to one more 8 s cycle.
     */
    @Override
    public void close() {
        if (myThread != null) {
            myThread.cancel();
            myThread = null;
        }
    }

    class MyThread extends Thread {
        // Set at construction, so a cancel() before run() starts is kept.
        private volatile boolean isRun = true;

        @Override
        public void run() {
            super.run();
            // Holds lock for the whole loop and gives it up only inside wait.
            synchronized (lock) {
                while (isRun) {
                    ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
                    try {
                        lock.wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void cancel() {
            isRun = false;
        }
    }
}
