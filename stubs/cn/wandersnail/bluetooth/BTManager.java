// Stand-in for the classic-Bluetooth SPP library cn.wandersnail.bluetooth (no registry serves it):
// only the members this app calls, written on Android's own Bluetooth API.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/** Keeps the observers and the open connections. */
public class BTManager {
    private static final BTManager instance = new BTManager();
    final List<EventObserver> observers = new ArrayList<>();
    private final List<Connection> connections = new ArrayList<>();

    public static BTManager getInstance() {
        return instance;
    }

    public synchronized void registerObserver(EventObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void startDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.startDiscovery();
        }
    }

    public void stopDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    /** observer: an extra observer of this connection alone (may be null). */
    public synchronized Connection createConnection(BluetoothDevice device, EventObserver observer) {
        Connection connection = new Connection(device, observer);
        connections.add(connection);
        return connection;
    }

    public void disconnectAllConnections() {
        List<Connection> open;
        synchronized (this) {
            open = new ArrayList<>(connections);
            connections.clear();
        }
        for (Connection c : open) {
            c.release();
        }
    }

    synchronized List<EventObserver> observersOf(EventObserver extra) {
        List<EventObserver> list = new ArrayList<>(observers);
        if (extra != null) {
            list.add(extra);
        }
        return list;
    }
}
