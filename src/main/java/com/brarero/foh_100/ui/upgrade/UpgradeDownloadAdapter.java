/*
 * Binds the firmware list shared with DownloadActivity to rows with a check box, name, change log
 * and one action button. Each entry's check flag drives both the box and the button. Checked rows
 * show the upgrade label and call upgrade, others show the download label and call downloadFile.
 * Each call passes the row position so the activity can find the entry in the same list.
 */
package com.brarero.foh_100.ui.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.model.upgrade.FirmwareInfo;

import java.util.List;

public class UpgradeDownloadAdapter extends BaseAdapter {

    public interface ClickCallBack {
        void downloadFile(int position);

        void upgrade(int position);
    }

    private List<FirmwareInfo> dataList;

    private Context context;

    private ClickCallBack callBack;

    public UpgradeDownloadAdapter(Context context, List<FirmwareInfo> dataList, ClickCallBack callBack){
        this.callBack = callBack;
        this.context = context;
        // Keeps the caller's list itself, so changes made there show up after
        // notifyDataSetChanged.
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflates only when no recycled row is given; every field of a reused row is
            // overwritten below.
            view = LayoutInflater.from(context).inflate(R.layout.item_firmware_download, null);
        }

        CheckBox cb_checkbook = (CheckBox) view.findViewById(R.id.cb_checkbook);
        cb_checkbook.setChecked(dataList.get(position).isCheck());

        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

        tv_name.setText(dataList.get(position).getName());

        TextView tv_log = (TextView) view.findViewById(R.id.tv_log);
        // Turns the two-character sequence backslash-n into a real line break, so a stored log
        // "Fix A\nFix B" displays on two lines.
        tv_log.setText(dataList.get(position).getLog().replace("\\n", "\n"));

        Button btn_download = (Button) view.findViewById(R.id.btn_download);
        if(dataList.get(position).isCheck()){
            btn_download.setText("升级");
        }else{
            btn_download.setText("下载");
        }

        // The listener is replaced on every bind so a recycled row acts on its current position,
        // and the check flag is read again at click time.
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dataList.get(position).isCheck()){
                    callBack.upgrade(position);
                }else{
                    callBack.downloadFile(position);
                }
            }
        });
        return view;
    }
}
