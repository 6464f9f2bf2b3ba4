/*
 * Screen that switches persisted log recording on or off and deletes saved logs. The switch takes
 * its start state from SharedPreferenceUtils and writes every change back, telling the user the
 * change applies after the app restarts. The clear button deletes the logs on a worker thread.
 */
package com.brarero.foh_100.mvp.logmanager;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.sdk.util.FileManagerUtils;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.ToastUtil;

public class LogcatManagerActivity extends AppCompatActivity {
    private Switch logSwitch;
    private TextView showMsgTV;
    private TextView titleTV;
    private Button clearLogBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logcat_manager_activity);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        logSwitch = findViewById(R.id.log_manager_logcat_switch);
        clearLogBtn = findViewById(R.id.log_manager_clear_log_btn);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // fire the change handler.
        logSwitch.setChecked(SharedPreferenceUtils.get());
        logSwitch.setText(SharedPreferenceUtils.get()?"打开日志":"关闭日志");
        logSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogcatUtil.d(isChecked);
                logSwitch.setText(isChecked?"打开日志":"关闭日志");
                // showMsgTV is assigned at the end of onCreate, which is before any user toggle
                // can reach this line.
                showMsgTV.setText(isChecked?"重启APP后，自动开始记录日志":"重启APP后，自动停止记录日志");
                // Only the stored flag changes here; the message tells the user that recording
                // follows it after a restart.
                SharedPreferenceUtils.set(isChecked);
            }
        });
        clearLogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.getInstance().toastShowS("正在删除日志");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Deletion runs off the main thread. The completion toast appears only
                        // when clearLog returns true, and nothing is shown when it returns false.
                        if (FileManagerUtils.clearLog()) {
                            ToastUtil.getInstance().toastShowS("删除日志完成");
                        }
                    }
                }).start();
            }
        });
        showMsgTV = findViewById(R.id.log_manager_show_msg_tv);
    }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()){
           // The up arrow enabled on the action bar closes this screen.
           case android.R.id.home:
               this.finish();
               return true;
           default:
               return super.onOptionsItemSelected(item);
       }
   }
}
