/*
 * Drives a rogue-ONU sequence of type 2 on a background thread. It sends RogueOnuSignal(3) and
 * waits with no time limit for the first reply. It then repeats RogueOnuSignal(4), a card-info
 * request and a LOID request until cancelled, and finally sends RogueOnuSignal(5). readData wakes
 * it on a rogue-read reply, a card-info reply with non-zero voaFlag or any LOID reply.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;

import java.util.ArrayList;
import java.util.List;

public class ModelRogueThree implements BaseModel {
    /**
     * Sent in this order every round.
     */
    private List<BaseSignal> baseSignals = new ArrayList<>();
    private RogueThread myThread;
    /**
     * Applied to every RogueOnuSignal this model sends.
     */
    private int type = 2;

    private Object lock = new Object();

    public ModelRogueThree() {
        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(4);
        rogueOnuSignal.setType(type);
        baseSignals.add(rogueOnuSignal);
        baseSignals.add(new GetCardInfoSignal());
        baseSignals.add(new GetLoidSignal());

    }

    @Override
    public void start() {
        // The old thread is cancelled but not woken, so it finishes its round and sends its
        // RogueOnuSignal(5) while sharing lock with the new thread.
        if (myThread != null) {
            myThread.cancel();
        }
        myThread = null;
        myThread = new RogueThread();
        myThread.start();
    }

    /**
     * A card-info reply with voaFlag 0 wakes nobody, so that wait runs its full 8.5 s.
     */
    @Override
    public void readData(BaseReply reply) {
        synchronized (lock) {
            if (reply instanceof RogueOnuReadReply) {
                lock.notify();
            } else if (reply instanceof GetCardInfoReply) {
                GetCardInfoReply replyCard = (GetCardInfoReply) reply;
                if (replyCard.voaFlag != 0) {
                    lock.notify();
                }
            } else if (reply instanceof GetLoidReply) {
                lock.notify();
            }
        }
    }

    @Override
    public void close() {
        if (myThread != null) {
            myThread.cancel();
            synchronized (lock) {
                lock.notify();                  // a thread still waiting for its first reply ends
            }
        }
    }

    class RogueThread extends Thread {
        // Set at construction, so a cancel() before the first reply is kept.
        private volatile boolean isRun = true;

        @Override
        public void run() {
            super.run();
            synchronized (lock) {
                RogueOnuSignal operationType1 = new RogueOnuSignal(3);
                operationType1.setType(type);
                ServiceEngine.getServiceEngine().sendDataToService(operationType1);
                try {
                    // No timeout: the loop starts only after readData or close notifies lock.
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each signal waits up to 8.5 s, then a 2 s pause follows with the lock held.
                // cancel takes effect only after the full round; close wakes the current wait.
                while (isRun) {
                    // A full round takes up to 3 × 8.5 s + 2 s = 27.5 s.
                    for (int i = 0; i < baseSignals.size(); i++) {
                        ServiceEngine.getServiceEngine().sendDataToService(baseSignals.get(i));
                        try {
                            lock.wait(8500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sent outside the synchronized block once the loop has ended, including after close.
            RogueOnuSignal operationType2 = new RogueOnuSignal(5);
            operationType2.setType(type);
            ServiceEngine.getServiceEngine().sendDataToService(operationType2);
        }

        public void cancel() {
            isRun = false;
        }
    }
}
