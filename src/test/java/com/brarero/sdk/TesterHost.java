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

    /** Bluetooth on, the tester among the paired devices. */
    public static BluetoothDevice pairTester() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice tester = adapter.getRemoteDevice(TESTER_ADDRESS);
        shadowOf(tester).setName("FOH-100");
        shadowOf(adapter).setBondedDevices(Collections.singleton(tester));
        return tester;
    }

    /** bindService reaches a MyService made here, as Android would make it. */
    public static void hostService() {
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

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Turns the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
