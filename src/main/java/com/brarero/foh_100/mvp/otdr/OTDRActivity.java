/*
 * Runs an OTDR test screen that shows the measured trace on a line chart, plus an event table, an
 * end-state text and readouts for two cursors, A and B. onCreate wires the views and buttons. The
 * start button runs a full test through OtdrOperation, whose listener first delivers raw trace
 * points, kept in myEntries, and then the event results, whose point pairs are re-indexed against
 * those stored points before they are drawn. A separate button asks only for the end result. A
 * transmit-enable signal is sent with 0 on creation and with 1 on destruction, and the save button
 * writes the operation's chart data to external storage.
 */
package com.brarero.foh_100.mvp.otdr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.MyLineChart;
import com.brarero.foh_100.widget.MyLineChartRenderer;
import com.brarero.sdk.bluetooth.model.OTDREntry;
import com.brarero.otdr.model.OTDREvents;
import com.brarero.sdk.operation.OtdrOperation;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.signal.SetPonOltTxEnableRequestSignal;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.ToastUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OTDRActivity extends AppCompatActivity {
    private OtdrOperation otdrOperation;
    private SmartTable smartTable;
    private LinearLayout llResult;
    private TextView tvEnd;
    private TextView tvTLoss;
    private TextView tvDistance;
    private MyLineChart mLineChart;
    Button btA;
    Button btB;
    TextView tvA;
    TextView tvB;
    TextView tvC;
    /**
     * After any click on the A or B button at most one of these is true, because selecting one
     * cursor clears the other.
     */
    boolean isA = false;
    boolean isB = false;
    /**
     * Latest cursor values from the chart callback. Index 0 is shown in metres and index 1 in dB,
     * and each array stays null until the chart first reports it.
     */
    Float[] ALine;
    Float[] BLine;
    /**
     * Dialog for the result-only request. The full test shows its own local dialog, so each set of
     * listeners dismisses only the dialog it captured.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.otdr_activity);
        llResult = (LinearLayout) findViewById(R.id.ll_result);
        tvEnd = (TextView) findViewById(R.id.tv_end);
        tvTLoss = (TextView) findViewById(R.id.tv_tloss);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        mLineChart = (MyLineChart) findViewById(R.id.otdr_chart);
        btA = (Button) findViewById(R.id.bt_A);
        btB = (Button) findViewById(R.id.bt_B);
        tvA = (TextView) findViewById(R.id.tv_a);
        tvB = (TextView) findViewById(R.id.tv_b);
        tvC = (TextView) findViewById(R.id.tv_c);
        // Sent here with 0 and again in onDestroy with 1, so the setting is changed for the time
        // this screen exists.
        ServiceEngine.getServiceEngine().sendDataToService(new SetPonOltTxEnableRequestSignal((byte) 0));
        // An empty description text keeps the chart from drawing its default description label.
        Description description = new Description();
        description.setText("");
        mLineChart.setDescription(description);
        XAxis xAxis =  mLineChart.getXAxis();
        // Ten x-axis labels at the bottom, with a dashed grid of 10-pixel dashes and 10-pixel
        // gaps; both y axes use the same dash pattern.
        xAxis.setLabelCount(10);
        xAxis.enableGridDashedLine(10, 10, 0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);


        YAxis rightYAxis = mLineChart.getAxisRight();
        rightYAxis.setEnabled(false);
        rightYAxis.enableGridDashedLine(10, 10, 0);
        YAxis leftYAxis = mLineChart.getAxisLeft();
        leftYAxis.enableGridDashedLine(10, 10, 0);
        // The left axis is pinned to start at 0, so negative trace values fall below the visible
        // range.
        leftYAxis.setAxisMinimum(0f);

        smartTable = (SmartTable) findViewById(R.id.otdr_bottom_view);
        // UNSPECIFIED specs let the table measure its natural size before the first layout pass.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        smartTable.measure(widthMeasureSpec, heightMeasureSpec);
        smartTable.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

            }
        });
        mLineChart.setDescription(description);
        // The chart reports the A and B cursor arrays here, and updateLine rewrites all three
        // readouts from whatever has been received so far.
        mLineChart.setLineDataCallBack(new MyLineChartRenderer.LineDataCallBack() {
            @Override
            public void onData(Float[] a, Float[] b) {
                 ALine =a;
                 BLine = b;
                 updateLine();
            }
        });
        smartTable = (SmartTable) findViewById(R.id.otdr_bottom_view);
        otdrOperation = new OtdrOperation();
        // Opens OTDRSettingActivity and, at the same time, shows a dialog that cannot be cancelled
        // and calls startTest(true). A new listener is set on every click.
        findViewById(R.id.otdr_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OTDRActivity.this,OTDRSettingActivity.class);
                startActivity(intent);
                ProgressDialog progressDialog = new ProgressDialog(OTDRActivity.this);
                progressDialog.setTitle(R.string.tips);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.tip_testing_wait));
                progressDialog.show();
                // otdrOperation is already created in onCreate, so this only matters if it has
                // been cleared since.
                if (otdrOperation == null) {
                    otdrOperation = new OtdrOperation();
                }
                otdrOperation.setOtdrOperationListener(new OtdrOperation.OtdrOperationListener() {
                    @Override
                    public void getOtdrResultRawData(List<OTDREntry> entries,int loss) {
                        LogcatUtil.e(">>>>>>绘制曲线" + entries.size());
                        // Replaced rather than appended to, so each test's trace stands alone. The
                        // event callback later reads Y values from it by index.
                        myEntries = new ArrayList<>();

                        for (OTDREntry otdrEntry : entries) {
                            Entry e = new Entry();
                            e.setX(otdrEntry.getX());
                            e.setY(otdrEntry.getY());
                            myEntries.add(e);
                        }
                        // The same points go to the custom chart as [x, y] pairs, separately from
                        // the data set built below for the MPAndroidChart overload of setData.
                        List<Float[]> list = new ArrayList<>();
                        for (OTDREntry otdrEntry : entries) {
                            Float[] value = new Float[]{otdrEntry.getX(), otdrEntry.getY()};
                            list.add(value);
                        }
                        mLineChart.setData(list);
                        LineDataSet dataSet = new LineDataSet(myEntries, "OTDR");
                        dataSet.setDrawCircles(false);
                        dataSet.setColor(Color.parseColor("#191970"));
                        dataSet.setLineWidth(1.5f);
                        dataSet.setHighLightColor(Color.RED);
                        dataSet.setDrawHighlightIndicators(false);
                        LineData lineData = new LineData(dataSet);
                        mLineChart.setData(lineData);
                        mLineChart.invalidate();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Number of points in the single data set: 2000 entries give length 2000,
                        // which the zoom uses together with loss.
                        length = lineData.getEntryCount();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OTDRUtil.chartXZoom(mLineChart, length, loss);
                            }
                        });
                    }

                    @Override
                    public void getOtdrCalulationResultData(ArrayList<OTDREvents> otdrEvents,List<Float[]> lines, int loss,int endResult) {
                        LogcatUtil.d("更新表格");
                        // Each OTDREvents is copied field by field into an Events row for the
                        // table.
                        List<Events> events = new ArrayList<Events>();
                        for (OTDREvents otdrEvent : otdrEvents) {
                            Events event = new Events(otdrEvent.nomber,otdrEvent.type,otdrEvent.distance,otdrEvent.loss,otdrEvent.relflect,otdrEvent.tLoss);
                            events.add(event);
                        }
                        // The last event supplies total loss and distance; an empty event list
                        // leaves them as they are.
                        if (!events.isEmpty()) {
                            Events events1 = events.get(events.size() - 1);
                            tvTLoss.setText(events1.tLoss + " dB");
                            tvDistance.setText(events1.distance + " m");
                        }
                        // The end code is shown as text by getType; unknown codes leave the field
                        // empty.
                        tvEnd.setText(getType(endResult));
                        setTableData(events);
                        ToastUtil.getInstance().toastShowS(getString(R.string.tip_get_success));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        int index = 0;
                        //获取点的y值
                        if(myEntries.size() > 0)
                        {
                            // The arrays in lines are edited in place; the same list is then
                            // passed to setPoint.
                            for(Float[] line : lines)
                            {
                                // Each line's X is shifted by loss to index into the trace. With x
                                // = 120 and loss = 20, Y comes from entry 100 and X becomes 120 -
                                // 20 - 4 = 96 before scaling. Lines whose index is outside the
                                // entries keep their original values.
                                index = (int)line[0].floatValue() - loss;
                                if(index >= 0 && index < myEntries.size())
                                {
                                    line[1] = myEntries.get(index).getY();

                                    //OTDR计算公式
                                    line[0] = line[0] - loss - 4;
                                    // The shifted X is multiplied by the factor that
                                    // OTDRUtil.getDSP returns for these three constants.
                                    line[0] =  line[0]* OTDRUtil.getDSP(299792485L, 14685L, 400L);
                                }

                            }

                        }

                        // Pairs whose index fell outside the trace, or every pair if no trace was
                        // stored, reach the chart unchanged.
                        mLineChart.setPoint(lines);

                    }

                    @Override
                    public void error(int errorCode, String errorMessage) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.getInstance().toastShowL(errorMessage);
                    }

                    @Override
                    public void requestTimeOut() {
                        ToastUtil.getInstance().toastShowS(getString(R.string.tip_buletooth_timeout));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        ToastUtil.getInstance().toastShowS("蓝牙连接断开");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                otdrOperation.startTest(true);
            }
        });

        // Toggles cursor A: chart flag 1 selects A and 0 clears it. B's highlight and state are
        // reset on every click, so the two cursors are never selected together.
        btA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isA){
                    btA.setTextColor(Color.BLACK);
                    isA = false;
                    mLineChart.setLineFlag(0);
                }else{
                    btA.setTextColor(Color.parseColor("#1E90FF"));
                    isA = true;
                    mLineChart.setLineFlag(1);
                }
                if(isB){
                    btB.setTextColor(Color.BLACK);
                    isB = false;
                }
            }
        });
        // Mirror of the A button: flag 2 selects B in red, 0 clears it, and A is always reset.
        btB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isB){
                    btB.setTextColor(Color.BLACK);
                    isB = false;
                    mLineChart.setLineFlag(0);
                }else{
                    btB.setTextColor(Color.RED);
                    isB = true;
                    mLineChart.setLineFlag(2);
                }

                if(isA){
                    btA.setTextColor(Color.BLACK);
                    isA = false;
                }
            }
        });

        // The file name is the current time in milliseconds plus ".txt". The directory path ends
        // with a slash because saveDataToFile joins it directly to the name.
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(otdrOperation != null){
                    String content = otdrOperation.getChartData();
                    long date = new Date().getTime();
                    String fileName = date+".txt";
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/guangwei/data/";
                    saveBluetoothData(content,filePath,fileName);
                }
            }
        });
        // The chart's visibility decides the state: the chart with its ll_flag row and the result
        // panel are always shown alternately.
        findViewById(R.id.otdr_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLineChart.getVisibility() == View.VISIBLE){
                    findViewById(R.id.ll_flag).setVisibility(View.GONE);
                    mLineChart.setVisibility(View.GONE);
                    llResult.setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.ll_flag).setVisibility(View.VISIBLE);
                    mLineChart.setVisibility(View.VISIBLE);
                    llResult.setVisibility(View.GONE);
                }
            }
        });
        // Requests only the end result. The answer arrives through the listener registered below,
        // which dismisses this field dialog.
        findViewById(R.id.btn_otdr_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testTimes = 0;
                progressDialog = new ProgressDialog(OTDRActivity.this);
                progressDialog.setTitle(R.string.tips);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.tip_testing_wait));
                progressDialog.show();
                otdrOperation.startOnlyResult();
            }
        });
        // Registered once in onCreate, so it is in place before any click can call
        // startOnlyResult.
        otdrOperation.setOtdrOnlyResultOperationListener(new OtdrOperation.OtdrOnlyResultOperationListener() {
            @Override
            public void getOtdrCalulationResultData(int endResult) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                tvEnd.setText(getType(endResult));
            }

            @Override
            public void bluetoothDisconnect() {
                ToastUtil.getInstance().toastShowS("蓝牙连接断开");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void requestTimeOut() {
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_buletooth_timeout));
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void error(int errorCode, String errorMessage) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.getInstance().toastShowL(errorMessage);
            }
        });
    }

    private int testTimes = 0;
    /**
     * Null until the first raw-data callback, then the latest trace in chart order.
     */
    List<Entry> myEntries;
    private int length;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the signal with 1, reversing the 0 sent in onCreate, and then closes the operation
        // if it exists.
        ServiceEngine.getServiceEngine().sendDataToService(new SetPonOltTxEnableRequestSignal((byte) 1));
        if (otdrOperation != null) {
            otdrOperation.close();
        }
    }


    /**
     * Rewrites the four known Chinese type labels in place to localised strings; any other label
     * stays as received.
     */
    private void setTableData(List<Events> mList) {
        for (Events event : mList) {
            if ("开始".equals(event.type)) {
                event.type = getResources().getString(R.string.otdr_start);
            } else if ("结束".equals(event.type)) {
                event.type = getResources().getString(R.string.otdr_end);
            } else if ("反射事件".equals(event.type)) {
                event.type = getResources().getString(R.string.otdr_reflex);
            } else if ("非反射事件".equals(event.type)) {
                event.type = getResources().getString(R.string.otdr_non_reflex);
            }
        }
        // The second argument names the Events field the column reads, so these strings must match
        // those field names exactly as spelled.
        Column<String> count = new Column<>(getString(R.string.otdr_no), "nomber");
        Column<String> evType = new Column<>(getString(R.string.otdr_type), "type");
        Column<String> distance = new Column<>(getString(R.string.otdr_distance), "distance");
        Column<String> attenuation = new Column<>(getString(R.string.otdr_loss), "loss");
        Column<String> reflection = new Column<>(getString(R.string.otdr_relflect), "relflect");
        Column<String> loss = new Column<>(getString(R.string.otdr_tLoss), "tLoss");
        TableData<Events> tableData = new TableData<Events>("", mList, count, evType, distance, attenuation, reflection, loss);
        smartTable.setTableData(tableData);
        // Hides the row and column sequence headers and the table title, leaving only the data
        // columns.
        smartTable.getConfig().setShowXSequence(false);
        smartTable.getConfig().setShowYSequence(false);
        smartTable.getConfig().setShowTableTitle(false);
        smartTable.invalidate();
    }

    /**
     * Null or empty data only shows a "no data" toast and writes no file. Only exceptions that
     * saveDataToFile does not catch itself reach the failure toast here.
     */
    private void saveBluetoothData(String data, String path, String fileName) {
        if (data != null && data.length() > 0) {
            try {
                saveDataToFile(data, path, fileName);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_save_failure));
            }
        } else {
            ToastUtil.getInstance().toastShowS(getString(R.string.tip_not_data));
        }
    }

    /**
     * 保存数据到文件
     */
    public void saveDataToFile(String data, String path, String fileName) {
        // If the directory can neither be found nor created, a toast reports it and nothing is
        // written.
        File file = null;
        if (isFolderExists(new File(path).getPath())) {
            file = new File(path + fileName);
        } else {
            ToastUtil.getInstance().toastShowL(getString(R.string.tip_file_failure));
            return;
        }
        BufferedWriter bw = null;
        try {
            // FileOutputStream replaces any existing file of that name. Write errors are only
            // printed, and the success toast appears before close, which is when buffered text is
            // flushed.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            bw.write(data);
            ToastUtil.getInstance().toastShowL(getString(R.string.tip_save_in) + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断文件夹是否存在,不存在则创建文件夹
     *
     * @param folderPath 文件夹路径
     */
    private static boolean isFolderExists(String folderPath) {
        // Returns true if the path already exists or if mkdirs creates it together with any
        // missing parents, and false otherwise.
        File file = new File(folderPath);
        if (!file.exists()) {
            if (file.mkdirs()) {
                //文件夹不存在，成功生成文件夹
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Each readout is updated only once its cursor data exist. For example, A = {120.5, 3.2} and B
     * = {100.25, 2.1} give "A-B:20.25m, 1.1db".
     */
    private void updateLine(){
        if(ALine != null){
            tvA.setText("   A:"+getFloat(ALine[0]) + "m"+
                    ", "+ getFloat(ALine[1]) +"db");
        }

        if(BLine != null){
            tvB.setText("   B:"+getFloat(BLine[0]) + "m"+
                    ", "+ getFloat(BLine[1]) +"db");
        }
        if(ALine != null && BLine != null){
            tvC.setText("A-B:"+getFloat(ALine[0] - BLine[0]) + "m"+
                    ", "+ getFloat(ALine[1] - BLine[1]) +"db");
        }

    }
    /**
     * BigDecimal takes the float's exact binary value and rounds it half-up to two decimals, so
     * 12.3456 becomes 12.35.
     */
    private float getFloat(float value){
        BigDecimal bb = new BigDecimal(value);
        return bb.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Codes 0–4 and 99–102 map to fixed labels; 99–102 repeat the labels of 0–3 with a note in
     * parentheses. Any other code returns an empty string.
     */
    private String getType(int type){
        String result = "";
        switch (type){
            case 0:  result =  "脱落";break;
            case 1:  result =  "有猫";break;
            case 2:  result =  "镜子";break;
            case 3:  result =  "断纤";break;
            case 4:  result =  "光纤未连接";break;
            case 99:  result = "脱落（清洁接头)";break;
            case 100:  result = "有猫（清洁接头）";break;
            case 101:  result = "镜子（清洁接头）";break;
            case 102: result = "断纤（清洁接头）";break;

        }
        return result;
    }
}
