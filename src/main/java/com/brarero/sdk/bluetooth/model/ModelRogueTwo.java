package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;

public class ModelRogueTwo implements BaseModel{
    private RogueThread myThread;
    private Object lock = new Object();


    @Override
    public void start() {
        // A repeated start() cancels the previous thread first, so only the newest RogueThread is
        // kept and it shares the lock.
        if (myThread != null)
            myThread.cancel();
        myThread = null;
        myThread = new RogueThread(1,lock);
        myThread.start();

    }


    @Override
    public void readData(BaseReply reply) {
        // Runs under lock because notify() needs that monitor. Only a RogueOnuReadReply, or a
        // card-info reply with a non-zero voaFlag, wakes the thread waiting on lock.
        synchronized (lock){
            if (reply instanceof RogueOnuReadReply) {
                lock.notify();
            } else if (reply instanceof GetCardInfoReply) {
                GetCardInfoReply cardReply = (GetCardInfoReply) reply;
                if(cardReply.voaFlag != 0x00) {
                    lock.notify();
                }
            }
        }
    }

    @Override
    public void close() {
        if(myThread != null) {
            myThread.cancel();
        }
    }
}
