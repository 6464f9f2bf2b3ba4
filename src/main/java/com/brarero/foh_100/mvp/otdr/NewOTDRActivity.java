/*
 * Runs an OTDR test over the device link and shows its trace and events full screen. The start
 * button opens OTDRSettingActivity, and the parameter string it returns is parsed in
 * onActivityResult and passed to setOtdrReg. That registration listener's onResult starts the
 * test, and the calculation-result listener hands the entries to odvView. The A and B buttons pick
 * which marker line the view uses, save writes the chart text to external storage, and onDestroy
 * closes the operation and calls ApplicationEngine.startGetData.
 */
package com.brarero.foh_100.mvp.otdr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarero.foh_100.R;
import com.brarero.otdr.model.ODTRChartDTO;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.utils.OTDRParamsUtils;
import com.brarero.otdr.utils.TipDialogUtil;
import com.brarero.otdr.widget.OTDRDetailView;
import com.brarero.sdk.ApplicationEngine;
import com.brarero.sdk.bluetooth.model.OTDREntry;
import com.brarero.sdk.operation.OtdrOperation;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.reply.NewOtdrCalulationResultDataReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.ToastUtil;
import com.maning.mndialoglibrary.MProgressBarDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewOTDRActivity extends AppCompatActivity {

    @BindView(R.id.odv_view)
    OTDRDetailView odvView;
    @BindView(R.id.otdr_start)
    Button otdrStart;
    @BindView(R.id.otdr_event)
    Button otdrEvent;
    @BindView(R.id.otdr_result)
    Button otdrResult;
    @BindView(R.id.otdr_auto)
    Button otdrAuto;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.ll_v)
    LinearLayout llV;
    @BindView(R.id.bt_A)
    Button btA;
    @BindView(R.id.bt_B)
    Button btB;
    /**
     * At most one of isA and isB is true; selecting either button clears the other.
     */
    boolean isA=false;
    boolean isB=false;

    private OtdrOperation otdrOperation;
    /**
     * Test length in seconds, taken from the fifth field of the settings string; the progress
     * countdown divides by it.
     */
    int testTime=0;
    public boolean isStart= false;
    GetOtdrCalulationResultDataReply tempResult;
    List<ODTRChartDTO> firstList;
    List<ODTRChartDTO> secondList;
    Timer timer=null;
    int nowTestTime=0;
    Handler handler=new Handler();
    MProgressBarDialog mProgressBarDialog;
    OTDRLightEyeParamsModel eyeParamsModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.new_otdr_activity);
        ButterKnife.bind(this);
        // Sends a close function message to the service before this screen creates its own
        // OtdrOperation.
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
        otdrOperation = new OtdrOperation();
        findViewById(R.id.otdr_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent=new Intent(NewOTDRActivity.this,OTDRSettingActivity.class);
               // Request code 100 is the one onActivityResult accepts.
               startActivityForResult(intent,100);
            }
        });
        btA.setOnClickListener(v->{
            if(isA){
                btA.setTextColor(getResources().getColor(R.color.black));
                isA=false;
                // The line state follows the flags: 1 when A is selected, 2 when B is selected, 0
                // when neither is.
                odvView.setLineState(0);
            }else {
                btA.setTextColor(Color.parseColor("#1E90FF"));
                isA=true;
                odvView.setLineState(1);
            }
            // Selecting A only recolours B and clears its flag; the line state was already set
            // above.
            if(isB){
                btB.setTextColor(getResources().getColor(R.color.black));
                isB=false;
            }
        });
        btB.setOnClickListener(v->{
            if(isB){
                btB.setTextColor(getResources().getColor(R.color.black));
                isB=false;
                odvView.setLineState(0);
            }else {
                btB.setTextColor(Color.RED);
                isB=true;
                odvView.setLineState(2);
            }
            if(isA){
                btA.setTextColor(getResources().getColor(R.color.black));
                isA=false;
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otdrOperation != null) {
                    String dataStr = otdrOperation.getChartData();
                    // The file name is the current time in milliseconds, so each save gets a new
                    // name unless two saves fall in the same millisecond.
                    String fileName = new Date().getTime() + ".txt";
                    // The directory ends with "/" because saveDataToFile joins path and name
                    // without a separator.
                    saveBluetoothData(dataStr, Environment.getExternalStorageDirectory().getAbsolutePath() + "/guangwei/data/", fileName);
                }
            }
        });
        otdrEvent.setOnClickListener(v -> {
            // The button text switches between the show and hide labels, staying in step with the
            // event list's visibility.
            if (odvView.getEventListVisiable()== View.VISIBLE) {
                otdrEvent.setText(getString(R.string.title_show_events));
                odvView.setEventListVisiable(View.GONE);
            } else {
                otdrEvent.setText(getString(R.string.tip_hide_event));
                odvView.setEventListVisiable(View.VISIBLE);
            }
        });
        otdrResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result button swaps between the chart and the simple view, with its label
                // naming the view it will switch to.
                if (odvView.getSimpleModel()) {
                    otdrResult.setText(R.string.otdr_chart);
                    odvView.setSimpleModel(View.GONE);
                } else {
                    otdrResult.setText(R.string.otdr_sample);
                    odvView.setSimpleModel(View.VISIBLE);
                }

            }
        });
        otdrOperation.setNewOtdrOperationListener(new OtdrOperation.NewOtdrOperationListener() {
            @Override
            public void getOtdrCalulationResultData(List<OTDREntry> list, NewOtdrCalulationResultDataReply newOtdrCalulationResultDataReply) {
                TipDialogUtil.getInstance().dismiss();
                // The entries are copied into a new list before they are handed to the view.
                List<OTDREntry> entryList=new ArrayList<>();
                entryList.addAll(list);
                odvView.setOtdrData(entryList,newOtdrCalulationResultDataReply,eyeParamsModel);
            }

            @Override
            public void error(int error, String reason) {
                TipDialogUtil.getInstance().dismiss();
                ToastUtil.getInstance().toastShowL(reason);
            }

            @Override
            public void requestTimeOut() {
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_buletooth_timeout));
                TipDialogUtil.getInstance().dismiss();
            }

            @Override
            public void bluetoothDisconnect() {
                ToastUtil.getInstance().toastShowS(getString(R.string.bt_disconnect));
                TipDialogUtil.getInstance().dismiss();
            }
        });
        otdrOperation.setOtdrRegListener(new OtdrOperation.OtdrRegListener() {
            @Override
            public void onResult() {
                TipDialogUtil.getInstance().dismiss();
                // Registering the parameters succeeded, so the test starts; its outcome arrives
                // through the calculation-result, error, timeout or disconnect callbacks.
                otdrOperation.newStartTest(true);
            }

            @Override
            public void timeout() {
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_buletooth_timeout));
                TipDialogUtil.getInstance().dismiss();
            }

            @Override
            public void bluetoothDisconnect() {
                ToastUtil.getInstance().toastShowS(getString(R.string.bt_disconnect));
                TipDialogUtil.getInstance().dismiss();
            }
        });
    }

    /**
     * Builds a new progress dialog and restarts the countdown: the first tick comes after 3.8 s,
     * then one tick per second. Each tick shows nowTestTime*100/testTime percent and the seconds
     * left; with testTime 30, tick 15 shows 50% and 15s left.
     */
    private void showProgress() {
        mProgressBarDialog = new MProgressBarDialog.Builder(this).setStyle(1).build();
        // Cancels any previous timer so two countdowns never drive the same dialog.
        if(timer!=null) timer.cancel();
        timer=new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                if(nowTestTime==0){
                    // On the first tick the loading tip from onActivityResult is dismissed, so the
                    // progress dialog replaces it.
                    TipDialogUtil.getInstance().dismiss();
                }
                runOnUiThread(()->{
                    mProgressBarDialog.showProgress(nowTestTime*100/testTime,getString(R.string.tip_countdown)+(testTime-nowTestTime)+"s");
                    nowTestTime++;
                });
                // Once the count reaches testTime the timer stops, and a final check is scheduled
                // for 10 s later.
                if(nowTestTime>=testTime){
                    timer.cancel();
                    handler.postDelayed(runnable,10_000);
                }
            }
        };
        nowTestTime=0;
        timer.schedule(timerTask,3800,1000);
    }
    /**
     * If the progress dialog is still showing when this runs, it shows the timeout failure tip and
     * closes the dialog.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                TipDialogUtil.getInstance().tipShowFail(NewOTDRActivity.this,getString(R.string.tip_timeout));
                mProgressBarDialog.dismiss();
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== Activity.RESULT_OK&&requestCode==100){
            // The settings come back as one space-separated string; fields 0, 2, 3, 4, 5 and 7 are
            // read, so it needs at least eight fields.
            String params=data.getStringExtra("params");
            TipDialogUtil.getInstance().tipShowLoading(NewOTDRActivity.this,getResources().getString(R.string.tip_testing_wait));
            // The previous chart and the result buffers are reset before the new test starts.
            odvView.clearChartData();
            tempResult=null;
            firstList=new ArrayList<>();
            secondList=new ArrayList<>();
            String[] p=params.split(" ");
            testTime=Integer.valueOf(p[4]);
            int calType;
            // Only an exact 4444 in the eighth field selects calculation type 1; any other value
            // selects type 2.
            if(Integer.valueOf(p[7])==4444){
                calType=1;
            }else {
                calType=2;
            }
            // The third field is integer-divided by 1000, so "1500" becomes 1. The third argument
            // is always 0, and the fifth field also sets the countdown length.
            otdrOperation.setOtdrReg(calType,Integer.valueOf(p[0]),0,Integer.valueOf(p[2])/1000,Integer.valueOf(p[3]),Integer.valueOf(p[4]),Integer.valueOf(p[5]));
            isStart=true;
            // These eye parameters are passed later to setOtdrData; a default model is used when
            // none is stored.
            eyeParamsModel= OTDRParamsUtils.getInstance().getOtdrParams();
            if(eyeParamsModel==null){
                eyeParamsModel=new OTDRLightEyeParamsModel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (otdrOperation != null) {
            // The operation is closed first, then ApplicationEngine.startGetData is called.
            otdrOperation.close();
        }
        ApplicationEngine.getInstance().startGetData();
    }
    /**
     * @des 保存数据
     */
    private void saveBluetoothData(String value, String path, String name) {
        // Null or empty data only shows the "no data" toast; any exception thrown while saving is
        // caught here and reported as a save failure.
        if (value != null&&value.length()>0) {
            try {
                saveDataToFile(value, path, name);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().toastShowS(getString(R.string.tip_save_failure));
            }
        } else {
            ToastUtil.getInstance().toastShowS(getString(R.string.tip_not_data));
        }

    }
    /**
     * 保存文本文件
     */
    public void saveDataToFile(String content, String filePath, String fileName) {
        // Creates the folder when it is missing. If creation fails, a toast is shown and nothing
        // is written.
        if(!isFolderExists(new File(filePath).getPath())){
         ToastUtil.getInstance().toastShowL(getString(R.string.tip_file_failure));
         return;
        }

        // The name is joined to the path directly, and an existing file of that name is
        // overwritten.
        File file = new File(filePath + fileName);
        BufferedWriter bos = null;
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            // OutputStreamWriter without a charset writes in the platform default encoding.
            bos = new BufferedWriter(new OutputStreamWriter(out));
            bos.write(content);
            bos.flush();
            ToastUtil.getInstance().toastShowL(getString(R.string.tip_save_in)+file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.getInstance().toastShowL(getString(R.string.tip_file_failure));

        } finally {
            try {
                if (bos != null) {
                    // Closing the BufferedWriter also closes the wrapped stream.
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Returns true if the folder already exists or mkdirs creates it along with any missing
     * parents, and false if creation fails.
     */
    private static boolean isFolderExists(String strFolder)
    {
        File file = new File(strFolder);

        if (!file.exists())
        {
            if (file.mkdirs())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return true;
    }
}
