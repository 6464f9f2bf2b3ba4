package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;

/**
 * Each start() runs a fresh RogueNewThread that shares lock with readData.
 */
public class ModelRogueNew implements BaseModel{

	private RogueNewThread myThread;
	private Object lock = new Object();

	@Override
	public void start() {
		if (myThread!=null) {
			myThread.cancel();
		}
		myThread = null;
		myThread = new RogueNewThread(1, lock);
		myThread.start();
	}

	@Override
	public void readData(BaseReply reply) {
		// notify() may only be called while holding lock's monitor, so the whole dispatch runs inside
		// it.
		synchronized (lock) {
			if (reply instanceof RogueOnuReadReply) {
				// wake the waiting test thread
				lock.notify();
			}else if (reply instanceof GetCardInfoReply) {
				GetCardInfoReply cardReply = (GetCardInfoReply) reply;
				// Card info wakes the waiting thread only when voaFlag is non-zero.
				if (cardReply.voaFlag!=0) {
					lock.notify();
				}
			}
		}
	}

	@Override
	public void close() {
		if (myThread!=null) {
			myThread.cancel();
		}
	}

}
