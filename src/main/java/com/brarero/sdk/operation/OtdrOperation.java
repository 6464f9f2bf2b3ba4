/*
 * Runs an OTDR measurement over the device link and turns the replies into chart points and event
 * tables for listeners. Requests go out through ServiceEngine, or through BluetoothEngine for the
 * new flow. Replies reach one Handler that dispatches on the type of msg.obj. In the old flow, an
 * on/off reply leads to a raw-data request; the raw data is parsed on a worker thread, which then
 * asks for calculation results, and those are built into events on another thread and posted back.
 * The new flow buffers byte chunks in ByteManager and parses them with parseData. commandIndex
 * selects how replies are treated. timeoutHandler holds the request timeouts and registration
 * resends. close() detaches everything.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.bluetooth.ByteManager;
import com.brarero.sdk.bluetooth.model.OTDREntry;
import com.brarero.otdr.model.OTDREvents;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.reply.GetOtdrResultRawDataReply;
import com.brarero.sdk.service.command.reply.NewOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.reply.NewOtdrOnOffReply;
import com.brarero.sdk.service.command.reply.SetOtdrOnOffReply;
import com.brarero.sdk.service.command.reply.SetOtdrRegReply;
import com.brarero.sdk.service.command.reply.StringReply;
import com.brarero.sdk.service.command.signal.GetOnlyOtdrCalulationResultDataSignal;
import com.brarero.sdk.service.command.signal.GetOtdrCalulationResultDataSignal;
import com.brarero.sdk.service.command.signal.GetOtdrResultRawDataSignal;
import com.brarero.sdk.service.command.signal.NewOtdrOnOffSignal;
import com.brarero.sdk.service.command.signal.SetOtdrOnOffSignal;
import com.brarero.sdk.service.command.signal.SetOtdrPowerOnOffSignal;
import com.brarero.sdk.service.command.signal.SetOtdrRegSignal;
import com.brarero.sdk.service.servicesend.BTDisconnectSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.OTDRUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OtdrOperation extends BaseOperation {

    private OtdrOperationListener otdrOperationListener;
    public NewOtdrOperationListener newOtdrOperationListener;
    private OtdrOnlyResultOperationListener otdrOnlyResultOperationListener;
    private OtdrRegListener otdrRegListener;
    /**
     * Chart points. The raw-data thread replaces this list, the calculation thread trims it, and
     * the new flow rescales its x values.
     */
    private List<OTDREntry> entries = new ArrayList<>();
    private ArrayList<Float> yArray = new ArrayList<>();
    /**
     * Sample index of the last event of type 69 seen while building events.
     */
    private int endPoint;
    /**
     * One entry per table event: its sample index paired with 0.
     */
    List<Float[]> eventArray = new ArrayList<>();
    /**
     * Set to 1 by startOnlyResult, 2 by startTest, 3 by setOtdrReg and 10 by newStartTest. Replies
     * are routed on this value.
     */
    private int commandIndex = 0;
    /**
     * Text of the last calculation reply, appended by getChartData.
     */
    private String data;
    /**
     * Chooses the step after raw data is parsed: stop the test (new flow) or request calculation
     * results (old flow).
     */
    private boolean isNewOtdr = false;
    private Thread rawDataThread;
    /**
     * The message what value for request timeouts, kept distinct from OTDR_REG, which is 3.
     */
    private static final int TIMEOUTHANDLER = -99;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof SetOtdrOnOffReply) {
                // In the old flow, an on/off reply is followed at once by the request for the
                // curve samples.
                getResultRawData();
            } else if (msg.obj instanceof GetOtdrResultRawDataReply) {
                // Cancels the 40 s timeout posted by getResultRawData.
                timeoutHandler.removeMessages(TIMEOUTHANDLER);
                final GetOtdrResultRawDataReply reply = (GetOtdrResultRawDataReply) msg.obj;
                // Parsing runs on a worker thread, and entries and yArray are replaced from that
                // thread; the new flow's calculation reply waits for it.
                rawDataThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Float> yValues = new ArrayList<>();
                        entries = new ArrayList<>();
                        for (int i = 0; i < reply.events.length; i++) {
                            try {
                                // x is the sample index times the per-sample spacing that getDSP
                                // returns for the fixed arguments shown. For example, sample 10
                                // lies at 10 times that spacing.
                                float x = i * OTDRUtil.getDSP(299792485, 14685, 400);
                                // The sample is masked to its low 16 bits so it is read as an
                                // unsigned value from 0 to 65535 before conversion.
                                float y = OTDRUtil.getValue(reply.events[i] & 0xffff);
                                yValues.add(y);
                                OTDREntry e = new OTDREntry(x, y);
                                entries.add(e);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Only the y values are kept in the yArray field, which getChartData prints.
                        yArray.clear();
                        yArray.addAll(yValues);
                        if (isNewOtdr) {
                            chartISOver();
                        } else {
                            getCalulationResultsData();
                        }
                    }
                });
                rawDataThread.start();

            } else if (msg.obj instanceof GetOtdrCalulationResultDataReply) {
                // Cancels the 5 s timeout posted by getCalulationResultsData.
                timeoutHandler.removeMessages(TIMEOUTHANDLER);
                final GetOtdrCalulationResultDataReply reply = (GetOtdrCalulationResultDataReply) msg.obj;
                LogcatUtil.d("校验成功");
                // A Link_Type of -9999 ends the request with error -100 to both old-flow
                // listeners, and no events are built.
                if (reply.Link_Type == -9999) {
                    if (null != otdrOperationListener) {
                        otdrOperationListener.error(-100, "不支持该功能");
                    }
                    if (null != otdrOnlyResultOperationListener) {
                        otdrOnlyResultOperationListener.error(-100, "不支持该功能");
                    }
                } else {
                    data = reply.toString();
                    // After startOnlyResult, only the link type is passed on. Every other case
                    // builds the full event table.
                    if (commandIndex == 1 && null != otdrOnlyResultOperationListener) {
                        otdrOnlyResultOperationListener.getOtdrCalulationResultData(reply.Link_Type);
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                eventArray = new ArrayList<>();

                                ArrayList<OTDREvents> otdrEvents = new ArrayList<>();
                                float startx = 0;
                                int trimStart = 0;
                                int startPoint = 0;
                                // Only events of type 70 or 69 become rows. The first such row is
                                // relabelled as the start, its distance becomes the zero point,
                                // and its sample index is kept. For example, events at samples 120
                                // and 300 give rows at 0 and at 180 times the spacing.
                                for (int i = 0; i < reply.Valid_Num; i++) {
                                    String type = "";
                                    if (reply.Event_type[i] == 83) {
                                        type = "开始";
                                    } else if (reply.Event_type[i] == 70) {
                                        if (reply.Reflect_Type[i] == 1) {
                                            type = "反射事件";
                                        } else {
                                            type = "非反射事件";
                                        }
                                    } else if (reply.Event_type[i] == 69) {
                                        type = "结束";
                                    }
                                    if (reply.Event_type[i] == 70 || reply.Event_type[i] == 69) {
                                        float x = reply.Event_Array[i] * OTDRUtil.getDSP(299792485, 14685, 400);
                                        if (otdrEvents.size() == 0) {
                                            startPoint = reply.Event_Array[i];
                                            startx = x;
                                            x = 0;
                                            type = "开始";
                                        } else {
                                            x = x - startx;
                                        }
                                        Float[] point = {(float) reply.Event_Array[i], 0f};
                                        eventArray.add(point);
                                        float eventLoss = reply.Event_Loss[i];
                                        float totalLoss = reply.Total_Loss[i];
                                        if (reply.Event_type[i] == 69) {
                                            endPoint = reply.Event_Array[i];
                                        }
                                        // Float.toString uses exponent notation for magnitudes
                                        // below 0.001 or from 10 million up. Such losses are shown
                                        // as 0; for example, 0.0005 prints as 5.0E-4.
                                        if (String.valueOf(eventLoss).contains("E")) {
                                            eventLoss = 0;
                                        }
                                        if (String.valueOf(totalLoss).contains("E")) {
                                            totalLoss = 0;
                                        }
                                        String total = "--";
                                        // Total loss is only shown on an end event; other rows
                                        // show "--".
                                        if (reply.Event_type[i] == 69) {
                                            total = formatFloat(totalLoss);
                                        }
                                        // Rows are numbered from 1 in the order they are added.
                                        OTDREvents event = new OTDREvents(otdrEvents.size() + 1 + "", type, formatFloat(x), formatFloat(eventLoss), formatFloat(reply.Event_Hight[i]), total);

                                        otdrEvents.add(event);
                                    }
                                }

                                // Keeping four samples before the first event leaves a short
                                // lead-in on the chart. If the first event is at sample 60, the
                                // trim is 56. If it is at 200, the trim falls back to 75. If there
                                // is no event, startPoint becomes -4, and the trim is 75 when more
                                // than 75 samples exist.
                                startPoint = startPoint - 4;
                                if (entries.size() > startPoint) {
                                    if (startPoint < 100 && startPoint >= 0) {
                                        trimStart = startPoint;
                                    } else {
                                        trimStart = 75;
                                    }
                                    if (trimStart < entries.size()) {
                                        // subList returns a view over the previous list. The copy
                                        // into tempList below hands listeners a separate list.
                                        entries = entries.subList(trimStart, entries.size());
                                    }
                                } else {
                                    entries.clear();
                                }
                                // Both branches give x = (i - 4) times the spacing. Index 0 sits
                                // at -4 spacings, and index 4, the first event when the trim
                                // equals startPoint, sits at 0.
                                for (int i = 0; i < entries.size(); i++) {
                                    if (i <= 4) {
                                        entries.get(i).setX(-4f * OTDRUtil.getDSP(299792485, 14685, 400) + i * OTDRUtil.getDSP(299792485, 14685, 400));
                                    } else {
                                        entries.get(i).setX((i - 4) * OTDRUtil.getDSP(299792485, 14685, 400));
                                    }
                                }

                                final List<OTDREntry> tempList = new ArrayList<>();
                                for (OTDREntry entry : entries) {
                                    tempList.add(entry);
                                }
                                final int appliedTrim = trimStart;
                                // The results are delivered on the handler's thread. The inner
                                // post places delivery behind any messages already queued when the
                                // outer post runs.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != otdrOperationListener) {
                                                    otdrOperationListener.getOtdrResultRawData(tempList, endPoint);
                                                }
                                                if (null != otdrOperationListener) {
                                                    // The applied trim is passed as the third argument,
                                                    // so the listener can map sample indexes in
                                                    // eventArray to trimmed chart positions.
                                                    otdrOperationListener.getOtdrCalulationResultData(otdrEvents, eventArray, appliedTrim, reply.Link_Type);
                                                }
                                            }
                                        });

                                    }
                                });
                            }


                        }).start();
                    }
                }
            } else if (msg.obj instanceof BTDisconnectSendMsg) {
                // A disconnect is forwarded to every listener that is currently set.
                if (null != otdrOperationListener) {
                    otdrOperationListener.bluetoothDisconnect();
                }
                if (null != otdrOnlyResultOperationListener) {
                    otdrOnlyResultOperationListener.bluetoothDisconnect();
                }
                if (otdrRegListener != null) {
                    otdrRegListener.bluetoothDisconnect();
                }
                if (newOtdrOperationListener != null) {
                    newOtdrOperationListener.bluetoothDisconnect();
                }
            } else if (msg.obj instanceof SetOtdrRegReply) {
                // A registration reply stops the resend cycle for OTDR_REG.
                timeoutHandler.removeMessages(OTDR_REG);
                final SetOtdrRegReply reply = (SetOtdrRegReply) msg.obj;
                if (null != otdrRegListener) {
                    otdrRegListener.onResult();
                }

            } else if (msg.obj instanceof NewOtdrCalulationResultDataReply) {
                // A new-flow result cancels the (testTime + 20) s timeout.
                handler.removeCallbacks(newOtdrTimeout);
                NewOtdrCalulationResultDataReply c = (NewOtdrCalulationResultDataReply) msg.obj;
                data = c.toString();
                try {
                    // join blocks the handler thread until raw parsing has finished, so entries is
                    // complete before its x values are rewritten.
                    if (rawDataThread != null) rawDataThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (null != newOtdrOperationListener) {
                    for (int i = 0; i < entries.size(); i++) {
                        // The spacing is taken from the reply. Index_N is scaled by 10000 and
                        // Sample_freaq is passed to getDSP, each cast to int so any fraction is
                        // dropped, and the result is divided by 1000.
                        entries.get(i).setX(i * OTDRUtil.getDSP(299792485, (int) (c.Index_N * 10000), (int) c.Sample_freaq) / 1000f);
                    }
                    newOtdrOperationListener.getOtdrCalulationResultData(entries, (NewOtdrCalulationResultDataReply) msg.obj);
                }
            } else if (msg.obj instanceof NewOtdrOnOffReply) {

            } else if (msg.obj instanceof StringReply) {

                // Byte chunks are only collected during the new flow. Each chunk is parsed at once
                // and restarts a one-second quiet timer, so parseDataRun runs only after one
                // second without a new chunk.
                if (commandIndex == 10) {
                    handler.removeCallbacks(parseDataRun);
                    StringReply r = ((StringReply) msg.obj);
                    ByteManager.getByteManager().putData(r.getData());
                    handler.postDelayed(parseData, 0);
                    handler.postDelayed(parseDataRun, 1000);
                }

            }
        }
    };

    /**
     * Drains every reply that ByteManager can parse from its buffer and dispatches each one
     * directly through handleMessage, without queuing. Other reply types are dropped, and the loop
     * ends when paseData returns null.
     */
    private Runnable parseData = new Runnable() {
        @Override
        public void run() {
            while (true) {
                BaseReply baseReply = ByteManager.getByteManager().paseData();
                if (null == baseReply) {
                    break;
                }
                if (baseReply instanceof GetOtdrResultRawDataReply) {
                    LogUtils.e(">>>>>>GetOtdrResultRawDataReply");
                    Message m = new Message();
                    m.obj = baseReply;
                    handler.handleMessage(m);
                    // A parsed raw reply cancels the quiet timer. If bytes remain, another pass is
                    // posted to read the next reply.
                    handler.removeCallbacks(parseDataRun);

                    if (ByteManager.getByteManager().getDataSize() > 0) {
                        handler.postDelayed(parseData, 0);
                    }
                } else if (baseReply instanceof NewOtdrCalulationResultDataReply) {
                    LogUtils.e(">>>>>>GetOtdrCalulationResultDataReply");
                    Message m = new Message();
                    m.obj = baseReply;
                    handler.handleMessage(m);
                }

            }
        }
    };

    /**
     * Runs once the one-second quiet period has passed and makes a last attempt to parse what is
     * buffered.
     */
    private Runnable parseDataRun = new Runnable() {
        @Override
        public void run() {
            LogUtils.e(">>>>>>接收曲线数据超时");
            boolean flag = false;
            while (true) {
                BaseReply baseReply = ByteManager.getByteManager().paseData();
                if (null == baseReply) {
                    break;
                }
                if (baseReply instanceof GetOtdrResultRawDataReply) {
                    Message m = new Message();
                    m.obj = baseReply;
                    handler.handleMessage(m);
                    flag = true;
                } else if (baseReply instanceof NewOtdrCalulationResultDataReply) {
                    Message m = new Message();
                    m.obj = baseReply;
                    handler.handleMessage(m);
                    flag = true;
                }
            }
            // Nothing usable was parsed: drop the buffered bytes
            if (!flag) {
                ByteManager.getByteManager().clear();
            }
        }
    };

    /**
     * Test duration in seconds, set by setOtdrReg. newStartTest waits testTime + 20 seconds, so
     * the default of 120 gives 140000 ms.
     */
    int testTime = 120;

    /**
     * A d of 500 is sent as 255 and an x of 50000 is sent as 255; other values are sent unchanged.
     * The signal is stored so timeoutHandler can resend it. With three resends three seconds
     * apart, the timeout is reported about 12 s after the first send.
     */
    public void setOtdrReg(final int n, final int l, final int m, final int d, final int x, final int t, final int c) {
        commandIndex = 3;
        timeoutCount = 0;
        int pluse = d == 500 ? 255 : d;
        int dy = x == 50000 ? 255 : x;
        testTime = t;
        otdrRegSignal = new SetOtdrRegSignal(n, l, m, pluse, dy, t, c);
        ServiceEngine.getServiceEngine().sendDataToService(otdrRegSignal);
        timeoutHandler.sendEmptyMessageDelayed(OTDR_REG, 3000);
    }

    /**
     * 开始测试
     */
    public void startTest(boolean open) {
        commandIndex = 2;
        int f = 0;
        isNewOtdr = false;
        if (open) {
            f = SetOtdrOnOffSignal.START;
        } else f = SetOtdrOnOffSignal.STOP;
        // Start and stop both use the same signal and arm the same 40 s timeout.
        ServiceEngine.getServiceEngine().sendDataToService(new SetOtdrOnOffSignal((byte) f));
        // The ByteManager buffer is emptied 2 s after sending, dropping any bytes left over in it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ByteManager.getByteManager().clear();
            }
        }, 2000);

        timeoutHandler.sendEmptyMessageDelayed(TIMEOUTHANDLER, 40 * 1000);
    }

    public void newStartTest(boolean open) {
        commandIndex = 10;
        int f = 0;
        isNewOtdr = true;
        if (open) {
            f = NewOtdrOnOffSignal.START;
        } else f = NewOtdrOnOffSignal.STOP;
        // The new flow sends through BluetoothEngine instead of ServiceEngine. Its replies arrive
        // as StringReply chunks.
        BluetoothEngine.getBluetoothEngine().sendData(new NewOtdrOnOffSignal((byte) f), true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ByteManager.getByteManager().clear();
            }
        }, 2000);
        handler.postDelayed(newOtdrTimeout, (testTime + 20) * 1000);
    }

    /**
     * Called from the raw-data thread in the new flow, once the curve is parsed, to send the stop
     * signal.
     */
    public void chartISOver() {
        ServiceEngine.getServiceEngine().sendDataToService(new NewOtdrOnOffSignal(NewOtdrOnOffSignal.STOP));
    }

    /**
     * 只获取结果
     */
    public void startOnlyResult() {
        // Only the calculation result is requested, with a 30 s timeout. The reply handling then
        // returns just the link type.
        commandIndex = 1;
        ServiceEngine.getServiceEngine().sendDataToService(new GetOnlyOtdrCalulationResultDataSignal());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ByteManager.getByteManager().clear();
            }
        }, 2000);

        timeoutHandler.sendEmptyMessageDelayed(TIMEOUTHANDLER, 30 * 1000);
    }

    /**
     * Called from the handler after an on/off reply, with a 40 s timeout.
     */
    public void getResultRawData() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetOtdrResultRawDataSignal());
        timeoutHandler.sendEmptyMessageDelayed(TIMEOUTHANDLER, 40 * 1000);
    }

    /**
     * Called from the raw-data worker thread, with a 5 s timeout.
     */
    public void getCalulationResultsData() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetOtdrCalulationResultDataSignal());
        timeoutHandler.sendEmptyMessageDelayed(TIMEOUTHANDLER, 5 * 1000);
    }

    /**
     * Always sends ON.
     */
    public void setOtdrPowerOnOff() {
        ServiceEngine.getServiceEngine().sendDataToService(new SetOtdrPowerOnOffSignal(SetOtdrPowerOnOffSignal.ON));
    }

    public void setOtdrPower(boolean s) {
        int f = SetOtdrPowerOnOffSignal.ON;
        if (!s) {
            f = SetOtdrPowerOnOffSignal.OFF;
        }
        ServiceEngine.getServiceEngine().sendDataToService(new SetOtdrPowerOnOffSignal((byte) f));
    }

    /**
     * Returns null when no samples were parsed. Otherwise it returns each y value on its own line,
     * followed by the last calculation reply text between two separator lines; a null data field
     * is appended as "null".
     */
    public String getChartData() {
        StringBuffer sb = new StringBuffer();
        if (yArray.size() == 0) {
            return null;
        }
        for (Float d : yArray) {
            sb.append(d + "\n");
        }
        sb.append("____________\n");
        sb.append(data);
        sb.append("____________\n");
        return sb.toString();
    }

    SetOtdrRegSignal otdrRegSignal = null;

    /**
     * Posted by newStartTest and cancelled when a new-flow result arrives.
     */
    Runnable newOtdrTimeout = new Runnable() {
        @Override
        public void run() {
            if (null != newOtdrOperationListener) {
                newOtdrOperationListener.requestTimeOut();
            }
        }
    };

    /**
     * timeoutCount counts resends since the last setOtdrReg, which resets it to 0.
     */
    private int OTDR_REG = 3;
    private int timeoutCount = 0;
    /**
     * Each kind of timeout has its own what value, so a reply can cancel just its own timeout with
     * removeMessages.
     */
    Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == TIMEOUTHANDLER) {
                LogcatUtil.d("蓝牙请求超时");
                if (null != otdrOperationListener) {
                    otdrOperationListener.requestTimeOut();
                    // After a timeout the old-flow listener is cleared, so later results do not
                    // reach it until it is set again.
                    otdrOperationListener = null;
                }
                if (null != otdrOnlyResultOperationListener) {
                    otdrOnlyResultOperationListener.requestTimeOut();
                }
            } else if (msg.what == OTDR_REG) {
                // Resend the registration up to three times before reporting a timeout
                if (timeoutCount < 3) {
                    timeoutCount++;
                    ServiceEngine.getServiceEngine().sendDataToService(otdrRegSignal);
                    timeoutHandler.sendEmptyMessageDelayed(OTDR_REG, 3000);
                } else {
                    if (otdrRegListener != null) {
                        otdrRegListener.timeout();
                    }
                }

            }
            return true;
        }
    });

    /**
     * The handler must be registered for any reply to arrive. close() removes it.
     */
    public OtdrOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    @Override
    public void close() {
        // The listeners are cleared before pending posts are dropped, so nothing queued can call
        // back into a closed caller.
        super.close();
        otdrOperationListener = null;
        newOtdrOperationListener = null;
        otdrOnlyResultOperationListener = null;
        otdrRegListener = null;
        // Drops pending posts such as parseDataRun, newOtdrTimeout, any deferred result delivery
        // and the timeouts with their resends.
        handler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public void setOtdrRegListener(OtdrRegListener otdrRegListener) {
        this.otdrRegListener = otdrRegListener;
    }

    public void setOtdrOperationListener(OtdrOperationListener otdrOperationListener) {
        this.otdrOperationListener = otdrOperationListener;
    }

    public void setNewOtdrOperationListener(NewOtdrOperationListener newOtdrOperationListener) {
        this.newOtdrOperationListener = newOtdrOperationListener;
    }

    public void setOtdrOnlyResultOperationListener(OtdrOnlyResultOperationListener otdrOnlyResultOperationListener) {
        this.otdrOnlyResultOperationListener = otdrOnlyResultOperationListener;
    }

    /**
     * The ".00" pattern gives two decimals but no leading zero below one, so one is added. For
     * example, 0.5 becomes ".50" and then "0.50", while 3.14159 gives "3.14".
     */
    public String formatFloat(float f) {
        DecimalFormat df = new DecimalFormat(".00");
        String r = df.format(f);
        if (r.indexOf(".") == 0) {
            r = "0" + r;
        }
        return r;
    }

    /**
     * Old-flow listener. The calculation callback receives the table rows, eventArray and the
     * applied trim.
     */
    public interface OtdrOperationListener {

        void error(int errorCode, String errorInfo);

        void requestTimeOut();

        void getOtdrCalulationResultData(ArrayList<OTDREvents> arrayList, List<Float[]> eventArray, int endDate, int type);

        void getOtdrResultRawData(List<OTDREntry> entries, int endPoint);

        void bluetoothDisconnect();
    }

    /**
     * Used by startOnlyResult; receives only the link type.
     */
    public interface OtdrOnlyResultOperationListener {

        void error(int errorCode, String errorInfo);

        void requestTimeOut();

        void getOtdrCalulationResultData(int type);

        void bluetoothDisconnect();
    }

    /**
     * New-flow listener. Receives the rescaled entries with the full calculation reply.
     */
    public interface NewOtdrOperationListener {

        void error(int errorCode, String errorInfo);

        void requestTimeOut();

        void getOtdrCalulationResultData(List<OTDREntry> entries, NewOtdrCalulationResultDataReply reply);

        void bluetoothDisconnect();
    }


    /**
     * Registration listener. timeout is called after all resends fail.
     */
    public interface OtdrRegListener {

        void onResult();

        void timeout();

        void bluetoothDisconnect();
    }
}
