/*
 * Singleton that asks the service to run PAM initialisation through setFPGAInit. Its handler is
 * registered with ServiceEngine on construction. It recognises SetPAMInitReply but does nothing
 * with it, so no result reaches the caller.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.SetPAMInitReply;
import com.brarero.sdk.service.command.signal.SetPAMInitSignal;

public class PAMOperation {
	private static PAMOperation operation;

	private PAMOperation() {
		ServiceEngine.getServiceEngine().addHandler(handler);
	}

	public static PAMOperation getInstance() {
		if (operation == null) {
			operation = new PAMOperation();
		}
		return operation;
	}
	
	public void setFPGAInit(){
		ServiceEngine.getServiceEngine().sendDataToService(new SetPAMInitSignal());
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj instanceof SetPAMInitReply) {
			}
		};
	};

}
