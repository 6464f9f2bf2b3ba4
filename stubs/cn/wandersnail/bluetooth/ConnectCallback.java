// Stand-in for the classic-Bluetooth SPP library cn.wandersnail.bluetooth (no registry serves it).
package cn.wandersnail.bluetooth;

/** Result of Connection.connect, on the connection's thread. */
public interface ConnectCallback {
    void onSuccess();

    void onFail(String msg, Throwable e);
}
