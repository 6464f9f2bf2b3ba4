package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;

/**
 * Each start() runs a fresh RogueNewThread that shares lock o with readData.
 */
public class ModelRogueNew implements BaseModel{

	private RogueNewThread myThread;
	private Object o = new Object();

	@Override
	public void start() {
		if (myThread!=null) {
			myThread.cancel();
		}
		myThread = null;
		myThread = new RogueNewThread(1, o);
		myThread.start();
	}

	@Override
	public void readData(BaseReply reply) {
		// notify() may only be called while holding o's monitor, so the whole dispatch runs inside
		// it.
		synchronized (o) {
			if (reply instanceof RogueOnuReadReply) {
				RogueOnuReadReply onuReply = (RogueOnuReadReply) reply;
				if (onuReply.operationType!=3&&onuReply.operationType!=4) {
					switch (onuReply.operationType) {
					case 0:
						break;
					case 1:
						break;
					case 2:
						break;
					case 5:
						break;	
					case 6:
						break;
					case 7:
						break;
					case 8:
						break;
					case 9:
						break;
					}
				}
				// wake the waiting test thread
				o.notify();
			}else if (reply instanceof GetCardInfoReply) {
				GetCardInfoReply cardReply = (GetCardInfoReply) reply;
				// Card info wakes the waiting thread only when voaFlag is non-zero.
				if (cardReply.voaFlag!=0) {
					o.notify();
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
