/*
 * Shows a firmware list fetched from a remote XML index. The user can download a listed image into
 * the app cache directory, or flash an image that is already cached and verified over Bluetooth.
 * initData fetches the index and filters it into dataList, which the adapter reads directly.
 * updateDownloadList then flags each entry whose cached file's MD5 matches the index. The row
 * button calls downloadFile or upgrade depending on that flag, and upgrade enters device upgrade
 * mode before upgradeFirmware streams the file, with myProgressDialog and isUpgrade shared across
 * these callbacks.
 */
package com.brarero.foh_100.ui.upgrade;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.brarero.foh_100.BaseActivity;
import com.brarero.foh_100.R;
import com.brarero.foh_100.model.upgrade.FirmwareInfo;
import com.brarero.foh_100.util.DialogUtil;
import com.brarero.foh_100.util.FileUtil;
import com.brarero.foh_100.xml.PullXMLReader;
import com.brarero.sdk.operation.DeviceUpgradeOperation;
import com.brarero.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity {
    /**
     * Handed to the adapter by reference, so it must be changed in place (clear, add) and followed
     * by notifyDataSetChanged. Assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<FirmwareInfo> dataList = new ArrayList<>();

    UpgradeDownloadAdapter adapter;

    ListView lv_list;
    /**
     * Cache directory path, set in initView. Downloads, the index file and the upgrade source path
     * are all resolved against it, so initView must run before initData.
     */
    private String path;
    private Handler handler;
    /**
     * Holds whichever progress dialog was opened last, for a download or for flashing; each start
     * replaces it.
     */
    private ProgressDialog myProgressDialog;
    /**
     * Snapshot of the regular files in the cache directory, rebuilt by each updateDownloadList
     * call.
     */
    private List<String> localFile = new ArrayList<>();
    /**
     * Set while a flashing run is active and cleared by its finish or onFail callback, so a
     * repeated onSuccess cannot start a second run alongside it.
     */
    private boolean isUpgrade = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // initData depends on path and on the adapter created in initView, hence this order.
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item =  menu.add("本地固件升级");

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Returning false leaves the click unconsumed, so the normal menu item handling still runs
        // after UpgradeActivity is started.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(DownloadActivity.this, UpgradeActivity.class);
                startActivity(intent);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    void initView() {
        path = getApplicationContext().getCacheDir().getAbsolutePath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();

        }
        adapter = new UpgradeDownloadAdapter(getApplicationContext(), dataList, new UpgradeDownloadAdapter.ClickCallBack() {
            @Override
            public void downloadFile(int position) {
                // Rejects names that would resolve outside the cache directory before any dialog
                // or request is made.
                if (!isInsideDir(path, dataList.get(position).getName())) {
                    ToastUtil.getInstance().toastShowL("下载出错");
                    return;
                }
                myProgressDialog = DialogUtil.showProgressDialog(DownloadActivity.this, "固件下载", "下载中...");
                // The entry's relative URL is appended to a fixed base, and the file is saved in
                // the cache directory under the entry's name. That is the name updateDownloadList
                // and upgrade later look for.
                AndroidNetworking.download("https://firmware.example/firmware/raw/master/" + dataList.get(position).getUrl(), path, dataList.get(position).getName())
                        .setTag("download")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

                            }
                        })
                        .setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                // Multiplied as long before the int cast: 512 of 2048 bytes gives
                                // 51200 / 2048 = 25 percent.
                                int progress = (int) (bytesDownloaded * 100 / totalBytes);
                                if (myProgressDialog != null)
                                    myProgressDialog.setProgress(progress);
                            }
                        })
                        .startDownload(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                if (myProgressDialog != null)
                                    myProgressDialog.dismiss();

                                // Rescans the cache so the new file is MD5-checked; on a match,
                                // its row button switches to the upgrade action.
                                updateDownloadList();
                            }

                            @Override
                            public void onError(ANError e) {
                                ToastUtil.getInstance().toastShowL("下载出错");
                                if (myProgressDialog != null)
                                    myProgressDialog.dismiss();
                            }
                        });
            }

            @Override
            public void upgrade(int position) {
                // Same cache path the download wrote this entry to.
                String upgradePath = path + "/" + dataList.get(position).getName();
                if (upgradePath == null || "".equals(upgradePath)
                        || !isInsideDir(path, dataList.get(position).getName())) {
                    ToastUtil.getInstance().toastShowL("请选择需升级的固件");
                    return;
                }

                // Substring test on the whole path: a name like fw.bin passes, fw.hex gets the
                // reselect toast.
                if (!upgradePath.contains(".bin")) {
                    ToastUtil.getInstance().toastShowL("固件是.bin文件，请重新选择");
                    return;
                }

                DownloadActivity.this.showProgressDialog("进入固件升级模式...", false);
                // Flashing may start only after the device confirms upgrade mode; onSuccess passes
                // the captured path on to upgradeFirmware.
                DeviceUpgradeOperation.getInstance().openUpgradeMode(new DeviceUpgradeOperation.EnterUpgradeCallBack() {
                    @Override
                    public void onSuccess() {
                        dissProgressDialog();
                        upgradeFirmware(upgradePath);
                    }

                    @Override
                    public void onFaile(int code, String message) {
                        dissProgressDialog();
                        // Codes 1 and 2 get their own messages; any other code only closes the
                        // dialog.
                        if (code == 1) {
                            ToastUtil.getInstance().toastShowL("进入固件模式失败，请确认设备是否支持蓝牙升级");
                        } else if (code == 2) {
                            DialogUtil.showTipUpgradeDialog(DownloadActivity.this, "请插入USB供电后，才能进行固件升级", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                        }
                    }
                    @Override
                    public void bluetoothDisconnect() {
                        dissProgressDialog();
                        ToastUtil.getInstance().toastShowL("蓝牙未连接");
                    }
                });
            }
        });
        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter);
    }

    void initData() {

        // Cancelable dialog that stays until a download callback or the timeout closes it.
        showProgressDialog("加载固件列表...",true);
        handler = new Handler();
        // After 10000 ms the timeout runnable closes the dialog and reports failure. Both download
        // callbacks remove it first, so it fires only if neither arrived in time.
        handler.postDelayed(timeout ,10000);
        AndroidNetworking.download("https://firmware.example/firmware/raw/master/FOH-100Pro_firmware.xml", path, "FOH-100Pro_firmware.xml")
                .setTag("download")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

                    }
                })
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        handler.removeCallbacks(timeout);
                        dissProgressDialog();
                        // Cleared before parsing so a reload does not duplicate rows.
                        dataList.clear();
                        File file = new File(path+"/FOH-100Pro_firmware.xml" );

                        try {
                            List<FirmwareInfo> list = PullXMLReader.readFirmwareXML(new FileInputStream(file));
                            if(list!=null) {
                                for (FirmwareInfo item : list) {
                                    // Entries of any other type string are dropped.
                                    if ("FOH-100Pro".equals(item.getType())) {
                                        dataList.add(item);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // Marks entries whose cached copy matches the index MD5, and
                                // redraws the list once more.
                                updateDownloadList();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError e) {
                        handler.removeCallbacks(timeout);
                        dissProgressDialog();
                        ToastUtil.getInstance().toastShowL("固件更新列表加载失败");
                    }
                });
    }

    // 固件升级
    private void upgradeFirmware(String path) {
        // A run already in progress makes this call a no-op; see isUpgrade.
        if (isUpgrade) {
            return;
        }

        isUpgrade = true;

        // Every callback below writes to this dialog, so it must be created before startUpgrade is
        // called.
        myProgressDialog = DialogUtil.showProgressDialog(this, "固件升级", "连接中...");

        DeviceUpgradeOperation.getInstance().startUpgrade(path, new DeviceUpgradeOperation.StartUpgradeCallBack() {
            @Override
            public void startConnect() {
                myProgressDialog.setMessage(getResources().getString(R.string.tip_connecting));
            }

            @Override
            public void startSend() {
                myProgressDialog.setMessage(getResources().getString(R.string.tip_start_send));
            }

            @Override
            public void progress(int progress) {
                myProgressDialog.setMessage(getResources().getString(R.string.tip_send_file));
                myProgressDialog.setProgress(progress);
            }

            @Override
            public void finish() {
                isUpgrade = false;
                myProgressDialog.setMessage(getResources().getString(R.string.tip_send_completed));
                myProgressDialog.setProgress(100);
                // Closes the base-class dialog as well, then this screen's own dialog if it is
                // still showing.
                DownloadActivity.this.dissProgressDialog();
                if (myProgressDialog.isShowing())
                    myProgressDialog.dismiss();
                ToastUtil.getInstance().toastShowL("升级完成");
            }

            @Override
            public void onFail(int errorCode, String message) {
                isUpgrade = false;
                ToastUtil.getInstance().toastShowL(message);
                if (myProgressDialog.isShowing())
                    myProgressDialog.dismiss();
                DownloadActivity.this.dissProgressDialog();
            }
        });

    }

    /**
     * Compares each list entry with each cached file whose full path ends with the entry's name,
     * and sets the entry's check flag when the file's MD5 equals the index value. For example,
     * entry a.bin with md5 X and a cached /cache/a.bin hashing to X gets checked. The flag is only
     * ever set here, never cleared, and the whole list is redrawn afterwards.
     */
    private void updateDownloadList() {
        localFile = getFiles(path);

        for (FirmwareInfo item : dataList) {
            for (String file : localFile) {
                if (file.endsWith(item.getName())) {
                    String md5 = FileUtil.getFileMD5(new File(file));

                    if (md5.equals(item.getMd5())) {
                        item.setCheck(true);
                    }
                }
            }

        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Both paths are made canonical, so ".." segments are resolved before the prefix test. With
     * dir /c, name a.bin gives /c/a.bin and passes, while ../a.bin gives /a.bin and fails. An
     * empty name gives /c itself and fails, since the target must start with base plus a
     * separator; an IOException also counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the full path of each regular file directly inside root; subdirectories are skipped,
     * not searched.
     */
    public static List<String> getFiles(String root) {
        List<String> files = new ArrayList<String>();
        File file = new File(root);
        File[] subFiles = file.listFiles();
        for (File sub : subFiles) {
            if (sub.isFile()) {
                files.add(sub.toString());
            }
        }
        return files;
    }

    /**
     * Posted by initData through a Handler created on the main thread, so it runs on the main
     * thread and may touch the dialog.
     */
    Runnable timeout = new Runnable()
    {
        @Override
        public void run() {
            dissProgressDialog();
            ToastUtil.getInstance().toastShowL("固件更新列表加载失败");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the upgrade operation listens to every reply while it exists: released with the screen
        DeviceUpgradeOperation.getInstance().close();
    }
}
