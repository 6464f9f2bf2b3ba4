package com.brarero.otdr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brarero.otdr.model.OTDRLightEyeParamsModel;

/**
 * The detail of the event selected in the simple view: its number, the distances to the events
 * before and after it, its kind and pass/fail; a tap goes back.
 */
public class OtdrSimpleDetailView extends TextView {
    public enum EventType { EVENT_CONNECT, EVENT_START, EVENT_END, EVENT_BEND, EVENT_WELD, EVENT_SPLITTER, EVENT_DYNAMIC, EVENT_MICRO, EVENT_UNKNOW }

    private OnClickCallBack onClickCallBack;

    public OtdrSimpleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (onClickCallBack != null) {
                onClickCallBack.onClick(v);
            }
        });
    }

    public void setOnClickCallBack(OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    public void clearState() {
        setText("");
    }

    public void setData(String indexOfTotal, String prevDistance, String nextDistance, int state, EventType type,
                        int state2, OTDRLightEyeParamsModel model) {
        setText(indexOfTotal + "  " + type.name().substring(6) + "  " + (state == 0 ? "PASS" : "FAIL")
                + "\n<- " + prevDistance + "   " + nextDistance + " ->");
    }

    public interface OnClickCallBack {
        void onClick(View v);
    }
}
