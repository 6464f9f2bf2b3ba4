/*
 * Polls optical module info for one or more ONUs on a background thread and reports their OLT
 * receive power to a callback. The singleton registers its Handler with ServiceEngine when
 * created. startTest fills powerList and starts a GetPowerThread that sends one request every 1500
 * ms. Replies reach the handler, which updates matching entries and passes the whole list on.
 * close unregisters the handler, stops the thread and clears the singleton, so the next
 * getInstance builds a fresh one.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;

import java.util.ArrayList;
import java.util.List;

public class GetPowerOperation {
	private static GetPowerOperation operation;

	private GetPowerThread myThread;

	private List<UserInfo> powerList = new ArrayList<UserInfo>();

	private GetPowerCallBack callBack;

	private GetPowerOperation() {
		ServiceEngine.getServiceEngine().addHandler(handler);
	}

	public static GetPowerOperation getInstance() {
		if (operation == null) {
			operation = new GetPowerOperation();
		}
		return operation;
	}

	public void startTest(UserInfo userInfo) {
		powerList.clear();
		powerList.add(userInfo);
		// cancel only clears the flag read at the top of the loop, so the old thread stops after
		// its current sleep ends.
		if (myThread != null) {
			myThread.cancel();
		}
		myThread = new GetPowerThread(powerList);
		myThread.start();
	}

	public void startTest(List<UserInfo> userInfos) {
		powerList.clear();
		powerList.addAll(userInfos);
		if (myThread != null) {
			myThread.cancel();
		}
		myThread = new GetPowerThread(powerList);
		myThread.start();
	}

	class GetPowerThread extends Thread {

		// Set at construction, so a cancel() before run() starts is kept.
		public volatile boolean isRun=true;
		
		List<UserInfo> mUserInfo = new ArrayList<UserInfo>();

		public GetPowerThread(List<UserInfo> userInfos) {
			super();
			// The thread copies the list, so a later startTest that clears powerList does not
			// change which ONUs this thread cycles through.
			mUserInfo.addAll(userInfos);
		}

		@Override
		public void run() {
			if (mUserInfo.size() == 0) {
				return;
			}
			int i=0;
			// poll each ONU in turn until cancelled
			while (isRun) {
				// Wraps the index round, so with three users the requests go 0, 1, 2, 0, and so
				// on.
				if (i==mUserInfo.size()) {
					i=0;
				}
				UserInfo userInfo = mUserInfo.get(i);
				GetOpticalModuleInfoRequestSignal signal = new GetOpticalModuleInfoRequestSignal((byte)userInfo.onuId);
				ServiceEngine.getServiceEngine().sendDataToService(signal);
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
			}
			

		}

		public void cancel() {
			isRun = false;
		}

	}

	public void setRogueTestCallBack(GetPowerCallBack call) {
		callBack = call;
	}
	
	public void close(){
		ServiceEngine.getServiceEngine().removeHandler(handler);
		if (myThread!=null) {
			myThread.cancel();
		}
		operation = null;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj instanceof GetOpticalModuleinfoReply) {
				GetOpticalModuleinfoReply reply = (GetOpticalModuleinfoReply) msg.obj;
				if (powerList != null) {
					for (UserInfo userInfo : powerList) {
						// Only replies with flag -1 update an entry, and both power fields get the
						// same value.
						if (userInfo.onuId == reply.onuid&&reply.flag==-1) {
							userInfo.oltrxpwr = reply.getOLTRXPER();
							userInfo.oltrxpwrvalue = reply.getOLTRXPER();
						}
					}
					if (callBack != null) {
						callBack.onResult(powerList);
					}
				}
			}
		};
	};

	public interface GetPowerCallBack {
		public void onResult(List<UserInfo> userInfos);
	}

}
