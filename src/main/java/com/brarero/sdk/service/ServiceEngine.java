/*
 * Bridges the app process to MyService. startService binds and starts it, and on connection the
 * engine keeps the service Messenger and sends a SetUiMessenger carrying its own Messenger, which
 * wraps a main-thread handler. Replies from the service land on that handler, and each
 * IServiceSendMsg is copied to every handler registered with addHandler. sendDataToService logs
 * the caller and, for signals, their bytes. It then sends the message, or only logs when no
 * service is connected.
 */
package com.brarero.sdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.serviceread.IServiceReadMsg;
import com.brarero.sdk.service.serviceread.SetUiMessenger;
import com.brarero.sdk.service.servicesend.IServiceSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceEngine {
    private static ServiceEngine serviceEngine;
    private Messenger serviceMessenger;
    private Messenger uiMessenger;
    private List<Handler> handlers;


    private Context mContext;
    private Intent intent;

    private ServiceEngine() {
        handlers = new ArrayList<>();
        uiMessenger = new Messenger(handler);
    }

    /**
     * Synchronized so that two threads racing past the null check in getServiceEngine still create
     * only one instance.
     */
    private static synchronized void syncInit() {
        if (serviceEngine == null) {
            serviceEngine = new ServiceEngine();
        }
    }

    public static ServiceEngine getServiceEngine() {
        if (serviceEngine == null) {
            syncInit();
        }
        return serviceEngine;
    }

    public void startService(Context context) {
        mContext = context;
        intent = new Intent(context, MyService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    public void stopService(Context context) {
        mContext = context;
        // intent is set only by startService and cleared here; without it there is nothing to
        // stop or unbind.
        if (intent != null) {
            context.stopService(intent);
            context.unbindService(serviceConnection);
            intent = null;
        }


    }


    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            if (msg.obj instanceof IServiceSendMsg) {
                for (Handler handler : handlers) {
                    // Each listener gets its own copy, because a Message can be queued on only one
                    // handler and this one is recycled after handleMessage returns.
                    handler.sendMessage(Message.obtain(msg));
                }
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            SetUiMessenger setUiMessenger = new SetUiMessenger(uiMessenger);
            sendDataToService(setUiMessenger);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the singleton makes the next getServiceEngine call create a new engine with
            // an empty handler list and no service Messenger.
            serviceEngine = null;
        }
    };


    public void sendDataToService(IServiceReadMsg msg) {
        // stackTrace[1] is the frame of the method that called sendDataToService.
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        LogcatUtil.d(stackTrace[1].getClassName() + "," + stackTrace[1].getMethodName() + "：\n" + stackTrace[1].getLineNumber() + "," + msg.getClass().getName());
        if (msg instanceof BaseSignal) {
            LogcatUtil.d(StringUtil.bytesToHexString(((BaseSignal) msg).getSignal()));
        }
        try {
            if (serviceMessenger != null) {
                serviceMessenger.send(Message.obtain(null, 0, msg));
            } else {
                LogcatUtil.d("连接断开，请重新连接设备！");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public void addHandler(Handler handler) {
        LogcatUtil.d("添加handler");
        // Null and already-registered handlers are ignored, so each handler gets each reply only
        // once.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        LogcatUtil.d("移除handler");
        if (handler != null && handlers.contains(handler)) {
            handlers.remove(handler);
        }
    }

    public void interuptService(Context context) {
        if (serviceMessenger != null) {
            // Uses the stored mContext and intent and, unlike stopService, does not unbind.
            mContext.stopService(intent);
        }
    }
}
