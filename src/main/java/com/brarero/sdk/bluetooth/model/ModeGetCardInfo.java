/*
 * Polls the service for card information on a background thread. start replaces any running worker
 * with one that loops sending a GetCardInfoSignal and then pausing. close only clears the worker's
 * run flag, and readData ignores every reply.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;

public class ModeGetCardInfo implements BaseModel {
    private Object lock = new Object();
    private MyThread myThread;


    @Override
    public void start() {
        // The old worker is not interrupted. It exits at its next loop check, and the new worker
        // can enter lock only while the old one waits or after it leaves.
        if (myThread != null) {
            myThread.cancel();
        }
        myThread = new MyThread();
        myThread.start();

    }

    @Override
    public void close() {
        if (myThread != null) {
            myThread.cancel();
        }
    }

    private class MyThread extends Thread {
        private boolean isRun;

        @Override
        public void run() {
            super.run();
            isRun = true;
            synchronized (lock) {
                // isRun is checked once per cycle, so cancel stops sending only after the current
                // wait and sleep. One cycle lasts about 200 ms + 2000 ms = 2.2 s.
                while (isRun) {
                    ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
                    try {
                        // Nothing in this class notifies lock, so this wait returns on its
                        // timeout. It is the only point in the loop where another worker can take
                        // the monitor.
                        lock.wait(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        Thread.sleep(2000);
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

    @Override
    public void readData(BaseReply baseReply) {

    }
}
