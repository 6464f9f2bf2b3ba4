/*
 * Builds each ListView row as a horizontal LinearLayout of seven equally weighted text cells, one
 * per event column. Colours come from the event itself: red text for rows after the first whose
 * state is non-zero, and a dark grey background when isSelected is set. The adapter keeps a
 * reference to the caller's list and does not copy it.
 */
package com.brarero.otdr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarero.otdr.model.OTDREvents;

import java.util.List;

/**
 * The event list: row 0 the column titles, then one row per event, red when it fails, shaded
 * when selected.
 */
public class OTDREventAdapter extends BaseAdapter {
    private final Context context;
    private final List<OTDREvents> events;

    public OTDREventAdapter(Context context, List<OTDREvents> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a LinearLayout. Its cells are removed and rebuilt
        // on every call, so no cell state carries over from recycling.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(context);
        row.removeAllViews();
        OTDREvents e = events.get(position);
        String[] cells = {e.nomber, e.type, e.distance, e.loss, e.atten, e.relflect, e.tLoss};
        for (String cell : cells) {
            TextView t = new TextView(context);
            t.setText(cell);
            // position > 0 keeps row 0, the title row, white whatever its state.
            t.setTextColor(position > 0 && e.state != 0 ? Color.RED : Color.WHITE);
            // A width of 0 with weight 1 splits the row evenly, so each of the seven cells gets a
            // seventh.
            row.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        row.setBackgroundColor(e.isSelected ? Color.DKGRAY : Color.TRANSPARENT);
        return row;
    }
}
