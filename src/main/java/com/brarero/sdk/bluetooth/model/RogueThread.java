package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;

import java.util.ArrayList;
import java.util.List;

/**
 * Rogue-ONU polling: operation 3 starts the check, operation 4 (and the other signals) are polled
 * until cancel, operation 5 ends it. The model's readData notifies the lock on each reply.
 */
public class RogueThread extends Thread {
    private boolean isRun;
    private final int type;
    private final Object lock;
    private final List<BaseSignal> baseSignals;

    /**
     * Polls rogue operation 4 and card info with the given type (0 unregistered, 1 registered
     * before bisection).
     */
    public RogueThread(int type, Object lock) {
        this(type, lock, new ArrayList<BaseSignal>());
        RogueOnuSignal rogueOnuSignal = new RogueOnuSignal(4);
        rogueOnuSignal.setType(type);
        baseSignals.add(rogueOnuSignal);
        baseSignals.add(new GetCardInfoSignal());
    }

    public RogueThread(int type, Object lock, List<BaseSignal> baseSignals) {
        this.type = type;
        this.lock = lock;
        this.baseSignals = baseSignals;
    }

    @Override
    public void run() {
        super.run();
        // Operation 3 is sent first and waited on without a timeout, so polling starts only
        // after some reply notifies the lock.
        synchronized (lock) {
            RogueOnuSignal operationType1 = new RogueOnuSignal(3);
            operationType1.setType(type);
            ServiceEngine.getServiceEngine().sendDataToService(operationType1);
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isRun = true;
            // Each signal waits up to 8.5 s, then a 2 s pause follows with the lock held.
            // cancel takes effect only after the full round, and close does not notify.
            while (isRun) {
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
        // Sent after the loop ends and outside the lock, once per thread, after the last
        // round.
        RogueOnuSignal operationType2 = new RogueOnuSignal(5);
        operationType2.setType(type);
        ServiceEngine.getServiceEngine().sendDataToService(operationType2);
    }

    public void cancel() {
        isRun = false;
    }
}
