package com.brarero.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarero.sdk.bluetooth.BluetoothDeviceDTO;
import com.brarero.sdk.service.MyService;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.ConnectBluetoothReadMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What Android does for the app on a phone, done for Robolectric: the tester paired, MyService
 * bound in this process, the main looper turned while a test waits.
 */
public final class TesterHost {
    public static final String TESTER_ADDRESS = "00:11:22:33:44:55";

    private TesterHost() {
    }

    /** Bluetooth on and allowed, the tester among the paired devices. */
    public static BluetoothDevice pairTester() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice tester = adapter.getRemoteDevice(TESTER_ADDRESS);
        shadowOf(tester).setName("FOH-100");
        shadowOf(adapter).setBondedDevices(Collections.singleton(tester));
        return tester;
    }

    /**
     * bindService reaches a MyService made here, as Android would make it. The SDK's singletons
     * outlive a test in Robolectric's sandbox: the device lists start empty as in a new process.
     */
    public static void hostService() {
        MyParseMessageInstance2.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyService.class), service.onBind(null));
    }

    /** The service started, the tester connected: the messages the UI side received. */
    public static List<Object> startAndConnect() {
        pairTester();
        hostService();
        List<Object> got = listen();
        ServiceEngine.getServiceEngine().startService(RuntimeEnvironment.getApplication());
        idle();
        BluetoothDevice tester = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next();
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectBluetoothReadMsg(new BluetoothDeviceDTO(tester)));
        waitFor(() -> contains(got, ConnectSuccessSendMsg.class), 5000);
        return got;
    }

    /** Every object the service sends to the UI side, from now on. */
    public static List<Object> listen() {
        final List<Object> got = Collections.synchronizedList(new ArrayList<>());
        ServiceEngine.getServiceEngine().addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.obj);
            }
        });
        return got;
    }

    /**
     * Starts an activity as a user would with the tester paired and the service hosted: where it
     * offers the paired devices, the tester is picked.
     */
    public static <T extends android.app.Activity> T launch(Class<T> type, android.content.Intent intent) {
        pairTester();
        hostService();
        return start(type, intent);
    }

    /** Starts a screen of the running app (closed again by closeLink). */
    public static <T extends android.app.Activity> T start(Class<T> type, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        T activity = controller.get();
        idle();
        pickTester();
        return activity;
    }

    /**
     * Where the paired devices are offered, the tester is picked and connected: not before the
     * engine has handled a lost link (the offer comes from its handling), as a user's pick never
     * comes that quickly.
     */
    public static void pickTester() {
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("onConnectionStateChanged"))), 5000);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) {
            android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                List<Object> got = listen();
                list.performItemClick(list.getChildAt(0), 0, 0);
                waitFor(() -> contains(got, ConnectSuccessSendMsg.class), 5000);      // the app has taken it
            }
        }
    }

    /** Every text shown under a view, in layout order. */
    public static List<String> texts(android.view.View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return out;
        }
        if (view instanceof android.widget.TextView) {
            String t = ((android.widget.TextView) view).getText().toString().trim();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i)));
            }
        }
        return out;
    }

    public static boolean contains(List<Object> got, Class<?> type) {
        synchronized (got) {
            for (Object o : got) {
                if (type.isInstance(o)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();

    /** The screens launched closed, the polling stopped and the link closed, as when the app goes away. */
    public static void closeLink() {
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        com.brarero.sdk.bluetooth.BluetoothEngine.getBluetoothEngine().switchModel(com.brarero.sdk.service.FunctionEnum.close);
        com.brarero.sdk.bluetooth.BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
        waitFor(() -> false, -300);                             // the messages of the disconnect delivered
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Turns the main looper until the condition holds, failing after the timeout in real time (a
     * negative one: runs that long and returns). The looper's clock follows the real one, at most
     * 100 ms a turn: the device threads wait in real time, and the sandbox's own clock is the
     * looper's (java.time's clock is the real one).
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        java.time.Clock clock = java.time.Clock.systemUTC();
        long start = clock.millis(), last = start;
        while (!condition.getAsBoolean()) {
            long now = clock.millis();
            if (now - start > Math.abs(timeoutMs)) {
                if (timeoutMs < 0) {
                    return;
                }
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            ShadowLooper.idleMainLooper(Math.max(1, Math.min(100, now - last)), java.util.concurrent.TimeUnit.MILLISECONDS);
            last = now;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }


}
