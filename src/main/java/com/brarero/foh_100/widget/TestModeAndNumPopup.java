/*
 * Shows a centred XPopup dialog that contains a PonTopology4View, preset to the given type, and a
 * single-choice list of the given strings. Row 0 starts selected; tapping a row moves the
 * selection mark, and OK closes the dialog. Every dismiss, however it is triggered, passes the
 * topology view's current show type and the selected row index to the callback.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.test.PonTopology4View;
import com.lxj.xpopup.core.CenterPopupView;

public class TestModeAndNumPopup extends CenterPopupView {
    private ListView lv_list;
    private int pos = 0;
    private int selectIndex = 0;
    private ShowTypeCallBack showTypeCallBack;
    private PonTopology4View view;
    private String[] itemArray;
    private Context mContext;

    /**
     * Sets no item array or callback, while the list adapter reads itemArray and dismiss calls the
     * callback.
     */
    public TestModeAndNumPopup(Context context) {
        super(context);
        mContext = context;
    }

    public TestModeAndNumPopup(Context context, int pos, String[] itemArray, ShowTypeCallBack showTypeCallBack) {
        super(context);
        this.pos = pos;
        this.showTypeCallBack = showTypeCallBack;
        this.itemArray = itemArray;
        mContext = context;
    }

    @Override
    public void dismiss() {
        // The callback runs after the base dismiss and reads view, which is only assigned once
        // onCreate has run.
        super.dismiss();
        showTypeCallBack.onResult(view.getShowType(),selectIndex);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        view = findViewById(R.id.pt_pon);
        lv_list = findViewById(R.id.lv_list);
        MyAdapter adapter = new MyAdapter();
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectIndex = position;
                // Redraws the rows so the check icon moves to the new selection.
                adapter.notifyDataSetChanged();
            }
        });
        // Applies the starting type after the layout views are found; later changes made inside
        // the topology view are what dismiss reports.
        view.setShowType(pos);
        findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_test_mode_and_num;
    }

    /**
     * Rows are addressed only by position; getItem and getItemId return 0 and are not used for
     * selection.
     */
    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemArray.length;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old icon state, so both branches below must set the
            // visibility.
            if (convertView == null) convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_option,null);
            ((TextView)convertView.findViewById(R.id.tv_text)).setText(itemArray[position]);
            // 当 选择 为当前 item 时 设置 图标
            if (selectIndex == position) {
                convertView.findViewById(R.id.iv_image).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.iv_image).setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public interface ShowTypeCallBack {
        void onResult(int type,int number);
    }
}
