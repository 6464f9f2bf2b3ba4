/*
 * Runs a RogueThread built with 0 and this model's lock. readData wakes one waiter on that lock
 * for each rogue-read reply and for each card-info reply with a non-zero voaFlag.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;

public class ModelRogueOne implements BaseModel {
    private RogueThread myThread;
    private Object lock = new Object();

    @Override
    public void start() {
        // The previous thread is only cancelled; a new one is created either way.
        if (myThread != null) {
            myThread.cancel();
        }
        myThread = null;
        myThread = new RogueThread(0, lock);
        myThread.start();
    }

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
            }
        }
    }

    /**
     * Cancels without notifying, so a waiter on lock is not woken from here.
     */
    @Override
    public void close() {
        if (myThread != null) {
            myThread.cancel();
        }
    }
}
