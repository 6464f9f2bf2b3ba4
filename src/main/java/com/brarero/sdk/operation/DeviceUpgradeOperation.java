/*
 * Drives a device firmware upgrade over Bluetooth in two stages. openUpgradeMode asks the device
 * to enter upgrade mode and reports through EnterUpgradeCallBack. startUpgrade then validates a
 * .bin file and hands it to BluetoothEngine.updateFirmWare on a background thread, relaying
 * progress to StartUpgradeCallBack on the main thread. One shared instance registers its handler
 * with ServiceEngine, which delivers device replies and disconnect notices. commandType records
 * the active stage and decides how each reply, timeout or disconnect is handled, while the
 * timeoutHandler runnable, re-armed for 1 second after each request, retries entry a limited
 * number of times.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.bluetooth.ByteManager;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.StringReply;
import com.brarero.sdk.service.command.reply.UpgradeFirmwareReply;
import com.brarero.sdk.service.command.signal.UpgradeFirmwareSignal;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.util.LogcatUtil;

import java.io.File;

/**
 * @ClassName: DeviceUpgradeOperation
 * @Description: 设备固件升级。<br>
 */
public class DeviceUpgradeOperation {

    private static DeviceUpgradeOperation deviceUpgradeOperation;

    private EnterUpgradeCallBack enterUpgradeCallBack;

    private ExitUpgradeCallBack exitUpgradeCallBack;

    private StartUpgradeCallBack startUpgradeCallBack;

    /**
     * Stage 0 is idle or after a finished transfer, 1 is entering upgrade mode, and 2 and 3 are
     * exiting it. The reply, timeout and disconnect paths all switch on this value.
     */
    private int commandType = 0;

    /**
     * Counts timeout firings since openUpgradeMode; stage 1 retries the enter request while the
     * count is below 3.
     */
    private int timeoutCount = 0;

    /**
     * Set from the transfer thread in startConnect and cleared on finish or failure. While set,
     * stage-1 text replies are ignored.
     */
    private boolean isUpgrade = false;  //是否正在升级


    /**
     * Field initializers run before this body, so handler already exists when it is registered.
     */
    private DeviceUpgradeOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * 获取设备升级操作对象。
     */
    public static DeviceUpgradeOperation getInstance() {
        // Created lazily without locking. The no-argument Handler in the handler field binds to
        // the Looper of the thread that makes the first call.
        if (deviceUpgradeOperation == null) {
            deviceUpgradeOperation = new DeviceUpgradeOperation();
        }
        return deviceUpgradeOperation;
    }

    /**
     * 打开设备固件升级模式。
     *
     * @param enterUpgradeCallBack 进入升级模式回调。
     */
    public void openUpgradeMode(EnterUpgradeCallBack enterUpgradeCallBack) {
        this.enterUpgradeCallBack = enterUpgradeCallBack;
        timeoutCount = 0;
        commandType = 1;
        // Sends the enter signal, then sends the text "a" 100 ms later. That delay uses a Handler
        // bound to the caller's Looper, so the caller must be on a thread that has one. The
        // 1-second timeout is armed right away.
        BluetoothEngine.getBluetoothEngine().sendData(new UpgradeFirmwareSignal(), true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothEngine.getBluetoothEngine().sendData("a", true);
            }
        }, 100);
        handler.postDelayed(timeoutHandler, 1000);
    }

    /**
     * 开始升级。
     *
     * @param filePath             升级文件完整路径。
     * @param startUpgradeCallBack 开始升级回调。
     */
    public void startUpgrade(final String filePath, final StartUpgradeCallBack startUpgradeCallBack) {
        this.startUpgradeCallBack = startUpgradeCallBack;
        // The checks run in order, so a missing file reports -2 even if it is not a .bin. The
        // extension test only looks for ".bin" anywhere in the path, so "fw.bin.old" passes.
        if (filePath == null || "".equals(filePath)) {
            startUpgradeCallBack.onFail(-2, "file does not exist");
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            startUpgradeCallBack.onFail(-2, "file does not exist");
            return;
        }
        if (!filePath.contains(".bin")) {
            startUpgradeCallBack.onFail(-3, "the file must be a .bin file");
            return;
        }
        // The transfer runs on its own thread. Each reporting callback below reposts to the main
        // Looper, so StartUpgradeCallBack methods run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothEngine.getBluetoothEngine().updateFirmWare(filePath, new BluetoothEngine.UpgradeCallBack() {
                    @Override
                    public void startConnect() {
                        isUpgrade = true;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                startUpgradeCallBack.startConnect();
                            }
                        });
                    }

                    @Override
                    public void startSend() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                startUpgradeCallBack.startSend();
                            }
                        });
                    }

                    @Override
                    public void sendProgress(int progress) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                startUpgradeCallBack.progress(progress);
                            }
                        });
                    }

                    @Override
                    public void bluetoothDisconnect() {

                    }

                    @Override
                    public void sendFinish() {
                        // Returning to stage 0 means a later disconnect is reported to
                        // StartUpgradeCallBack as -1.
                        commandType = 0;
                        isUpgrade = false;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                startUpgradeCallBack.finish();
                            }
                        });
                    }

                    @Override
                    public void onFail(final String error) {
                        isUpgrade = false;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Known error text maps to codes -99 through -95 by substring,
                                // with the first match winning, and anything else maps to -100. A
                                // null error produces no callback.
                                if(error!=null) {
                                    if (error.contains("Timeout waiting for bootload"))
                                        startUpgradeCallBack.onFail(-99, error);
                                    else if(error.contains("Timeout waiting for receiver"))
                                        startUpgradeCallBack.onFail(-98,error);
                                    else if(error.contains("Transmission terminated"))
                                        startUpgradeCallBack.onFail(-97,error);
                                    else if(error.contains("Too many errors caught, abandoning transfer"))
                                        startUpgradeCallBack.onFail(-96,error);
                                    else if(error.contains("Waiting for response timed out"))
                                        startUpgradeCallBack.onFail(-95,error);
                                    else
                                        startUpgradeCallBack.onFail(-100, error);
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * 销毁对象。
     */
    public void close() {
        // Dropping pending messages also cancels timeoutHandler. Clearing the static reference
        // makes the next getInstance build a new instance with a fresh handler.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        if (deviceUpgradeOperation != null) {
            deviceUpgradeOperation = null;
        }
    }

    /**
     * Receives the objects ServiceEngine forwards in msg.obj: StringReply text or framed data, an
     * already parsed UpgradeFirmwareReply, or a DisConnectSendMsg.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj instanceof StringReply) {
                StringReply stringReply = (StringReply) msg.obj;

                // Replies starting 0x30 0x01 are binary frames: they are queued and drained until
                // paseData returns null.
                if (stringReply.getData().length > 1 && stringReply.getData()[0] == 0x30 && stringReply.getData()[1] == 0x01) {
                    ByteManager.getByteManager().putData(stringReply.getData());
                    while (true) {
                        BaseReply data = ByteManager.getByteManager().paseData();
                        if (data == null) {
                            break;
                        }
                        // An UpgradeFirmwareReply ends the enter attempt: result 0 is success and
                        // any other result reports type 2. enterUpgradeCallBack must already have
                        // been set by openUpgradeMode.
                        if (data instanceof UpgradeFirmwareReply) {
                            handler.removeCallbacks(timeoutHandler);
                            if (((UpgradeFirmwareReply) data).getResult() == 0) {
                                enterUpgradeCallBack.onSuccess();
                            } else {
                                enterUpgradeCallBack.onFaile(2, "未插USB，无法进行固件升级");
                            }
                        }
                    }
                    return;
                }
                // All other replies are treated as text and matched by substring.
                String revData = new String(stringReply.getData());
                LogcatUtil.e(">>>>>>" + revData);
                if (commandType == 1) {
                    // Any text reply cancels the pending timeout first, even one that is then
                    // ignored.
                    handler.removeCallbacks(timeoutHandler);
                    if (isUpgrade) {
                        return;
                    }
                    if (stringReply.getData() == null) {
                        return;
                    }
                    if (revData.contains("Download Image To the Flash Enter")) {
                        if (enterUpgradeCallBack != null) {
                            enterUpgradeCallBack.onSuccess();
                        }
                    } else if (revData.contains("C")) {
                        BluetoothEngine.getBluetoothEngine().sendData("a", true);
                        handler.postDelayed(timeoutHandler, 1000);
                    }
                } else if (commandType == 2) {//退出升级模式
                    handler.removeCallbacks(timeoutHandler);
                    if (revData.contains("Download Image To the Flash Enter")) {
                        commandType = 3;
                        BluetoothEngine.getBluetoothEngine().sendData("3", true);
                        handler.postDelayed(timeoutHandler, 1000);
                    } else if (revData.contains("Execute user")) {
                        if (exitUpgradeCallBack != null) {
                            exitUpgradeCallBack.onSuccess();
                        }
                    } else if (revData.contains("C")) {
                        commandType = 3;
                        BluetoothEngine.getBluetoothEngine().sendData("a", true);
                        handler.postDelayed(timeoutHandler, 1000);
                    }
                } else if (commandType == 3) {
                    handler.removeCallbacks(timeoutHandler);
                    if (revData.contains("Download Image To the Flash Enter")) {
                        BluetoothEngine.getBluetoothEngine().sendData("3", true);
                        handler.postDelayed(timeoutHandler, 1000);
                    } else if (revData.contains("Execute user")) {
                        if (exitUpgradeCallBack != null) {
                            exitUpgradeCallBack.onSuccess();
                        }
                    } else if (revData.contains("C")) {
                        commandType = 3;
                        BluetoothEngine.getBluetoothEngine().sendData("a", true);
                        handler.postDelayed(timeoutHandler, 1000);
                    }
                }
            } else if (msg.obj instanceof UpgradeFirmwareReply) {
                handler.removeCallbacks(timeoutHandler);
                if (((UpgradeFirmwareReply) msg.obj).getResult() == 0) {
                    enterUpgradeCallBack.onSuccess();
                } else {
                    enterUpgradeCallBack.onFaile(2, "未插USB，无法进行固件升级");
                }
            } else if (msg.obj instanceof DisConnectSendMsg) {
                // A disconnect goes to the active stage's callback. In stage 0 or 3 it is reported
                // as a failed transfer with -1.
                if (commandType == 1) {
                    if (enterUpgradeCallBack != null) {
                        enterUpgradeCallBack.bluetoothDisconnect();
                        return;
                    }
                } else if (commandType == 2) {
                    if (exitUpgradeCallBack != null) {
                        exitUpgradeCallBack.bluetoothDisconnect();
                    }
                } else {
                    if (startUpgradeCallBack != null) {
                        startUpgradeCallBack.onFail(-1,"bluetooth is disconnected");
                    }
                }
            }
        }
    };

    /**
     * Runs when 1 second passes after a request with no reply. In stage 2 silence counts as a
     * successful exit, and in stage 3 as a failed one. In stage 1 it resends the signal, without
     * the follow-up "a", and re-arms while timeoutCount is below 3. Firings seeing counts 0, 1 and
     * 2 retry; the fourth, about 4 seconds after openUpgradeMode, reports type 1. The count
     * increments in every stage.
     */
    Runnable timeoutHandler = new Runnable() {

        @Override
        public void run() {

            if (commandType == 2) {
                if (exitUpgradeCallBack != null) {
                    exitUpgradeCallBack.onSuccess();
                }
            }

            if (commandType == 3) {
                if (exitUpgradeCallBack != null) {
                    exitUpgradeCallBack.onFaile();
                }
            }

            if (timeoutCount < 3) {
                if (commandType == 1) {
                    BluetoothEngine.getBluetoothEngine().sendData(new UpgradeFirmwareSignal());
                    handler.postDelayed(timeoutHandler, 1000);
                }
                timeoutCount++;
            } else {
                if (commandType == 1) {
                    if (enterUpgradeCallBack != null) {
                        enterUpgradeCallBack.onFaile(1, "设备响应超时");
                    }
                }
            }
        }
    };

    /**
     * 开启升级模式回调。
     */
    public interface EnterUpgradeCallBack {

        /**
         * 进入升级模式成功。
         */
        void onSuccess();

        /**
         * 进入升级模式失败。
         *
         * @param type 失败类型，1：设备响应超时，2：未插USB，无法进行固件升级。
         * @param msg  失败信息。
         */
        void onFaile(int type, String msg);

        /**
         * 蓝牙断开。
         */
        void bluetoothDisconnect();
    }

    /**
     * 退出升级模式回调。
     */
    public interface ExitUpgradeCallBack {

        /**
         * 退出升级模式成功。
         */
        void onSuccess();

        /**
         * 退出升级模式失败。
         */
        void onFaile();

        /**
         * 蓝牙断开。
         */
        void bluetoothDisconnect();
    }

    /**
     * 开始升级回调。
     */
    public interface StartUpgradeCallBack {

        /**
         * 开始连接。
         */
        void startConnect();

        /**
         * 开始发送。
         */
        void startSend();

        /**
         * 发送进度。
         *
         * @param progress 进度。
         */
        void progress(int progress);

        /**
         * 发送完成。
         */
        void finish();

        /**
         * 升级失败。
         *
         * @param type 失败类型:<br>
         *             -1:蓝牙断开。<br>
         *             -2:文件不存在。<br>
         *             -3:必须使用.bin文件升级。<br>
         *             -95:发送文件至设备中，等待响应超时。<br>
         *             -96:接收数据出错次数过多。<br>
         *             -97:传输被终止。<br>
         *             -98:发送帧至设备中，等待响应超时。<br>
         *             -99:进入BootLoader模式，等待响应超时。
         *             <p>
         *             -100:未知错误。<br>
         * @param msg  失败信息。<br>
         */
        void onFail(int type, String msg);
    }
}
