/*
 * Renders each port row of a list as a grid cell showing its index, its status and, for tested
 * rows, a detail line, with the text colored by status code. The list is kept by reference and
 * read on every call, so the owning page changes it in place and then calls notifyDataSetChanged.
 */
package com.brarero.foh_100.ui.check;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarero.foh_100.R;

import java.util.List;

public class EndCheckAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference; the owning fragment refills this same list instead of passing a new one.
     */
    List<EndCheckModel> dataList;

    public EndCheckAdapter(Context context, List<EndCheckModel> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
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
        if (convertView == null) {
            // A cell is inflated only when no recycled view is passed in. Recycled cells keep
            // their old color and visibility, so both branches below set them again.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_check, null);
        }

        TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
        // Appending "" turns the index into text, so the String overload of setText is used rather
        // than the resource-id one.
        tv_index.setText(dataList.get(position).portIndex+"");
        TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        tv_status.setText(dataList.get(position).statusCheckStr);
        TextView tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);

        // 空闲(4)或未检测(-1)时只显示状态，其余显示详细状态
        if(dataList.get(position).statusCheck == 4||dataList.get(position).statusCheck == -1){
            // Idle and unchecked rows color the status text and hide the detail; other rows show
            // the status in black and color the detail instead.
            setTextColor(tv_status,position);
            tv_detail.setVisibility(View.GONE);
        }else {
            tv_detail.setText(dataList.get(position).statusDetail);
            setTextColor(tv_detail,position);
            tv_status.setTextColor(context.getResources().getColor(R.color.colorBlack));
            tv_detail.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Picks a color from statusCheck: -1 is black, 4 is gray, and each of 1 to 8 has its own
     * color. Any other code leaves the view's color as it was.
     */
    private void setTextColor(TextView textView,int position) {
        if(dataList.get(position).statusCheck==-1){
            textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }else if (dataList.get(position).statusCheck ==1) {
            textView.setTextColor(context.getResources().getColor(R.color.lime_green));
        } else if (dataList.get(position).statusCheck ==2) {
            textView.setTextColor(context.getResources().getColor(R.color.dark_orange));
        } else if (dataList.get(position).statusCheck ==3) {
            textView.setTextColor(context.getResources().getColor(R.color.doder_blue));
        } else if (dataList.get(position).statusCheck ==4) {
            textView.setTextColor(context.getResources().getColor(R.color.textColorGray));
        }else if (dataList.get(position).statusCheck == 5) {
            textView.setTextColor(context.getResources().getColor(R.color.colorRed2));
        } else if (dataList.get(position).statusCheck == 6) {
            textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else if (dataList.get(position).statusCheck == 7) {
            textView.setTextColor(context.getResources().getColor(R.color.blue_violet));
        } else if (dataList.get(position).statusCheck == 8) {
            textView.setTextColor(context.getResources().getColor(R.color.olive));
        }

    }
}
