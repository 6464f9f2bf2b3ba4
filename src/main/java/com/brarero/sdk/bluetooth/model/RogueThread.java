package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;

/**
 * Rogue-ONU polling of ModelRogueOne (type 0) and ModelRogueTwo (type 1): operation 3 starts the
 * check, then operation 4 and card info go out in rounds until cancel(), and operation 5 ends it.
 * Each request waits until the model's readData notifies the lock for its reply. A round every
 * half second brings RogueOperation the four readings in a row that it needs for a verdict well
 * within the 3 s after which QingCheckApi reads it.
 */
public class RogueThread extends Thread {
    private static final long ROUND_PAUSE_MS = 500;
    private static final long REPLY_TIMEOUT_MS = 8500;
    private final int type;
    private final Object lock;
    private volatile boolean isRun = true;

    public RogueThread(int type, Object lock) {
        this.type = type;
        this.lock = lock;
    }

    @Override
    public void run() {
        exchange(rogueSignal(3));
        while (isRun) {
            exchange(rogueSignal(4));
            exchange(new GetCardInfoSignal());
            try {
                sleep(ROUND_PAUSE_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        ServiceEngine.getServiceEngine().sendDataToService(rogueSignal(5));
    }

    private RogueOnuSignal rogueSignal(int operation) {
        RogueOnuSignal signal = new RogueOnuSignal(operation);
        signal.setType(type);
        return signal;
    }

    /** Sent with the lock held, so the reply's notify cannot come before the wait. */
    private void exchange(BaseSignal signal) {
        synchronized (lock) {
            ServiceEngine.getServiceEngine().sendDataToService(signal);
            try {
                lock.wait(REPLY_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void cancel() {
        isRun = false;
    }
}
