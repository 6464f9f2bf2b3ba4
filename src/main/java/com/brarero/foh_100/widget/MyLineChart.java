package com.brarero.foh_100.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;

import java.util.List;

/**
 * The OTDR trace chart: MyLineChartRenderer draws the event markers and the A/B cursors; with a
 * cursor chosen (setLineFlag 1 = A, 2 = B) a touch moves it.
 */
public class MyLineChart extends LineChart {
    private MyLineChartRenderer renderer;
    private int lineFlag;

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        renderer = new MyLineChartRenderer(this, mAnimator, mViewPortHandler);
        mRenderer = renderer;
    }

    public void setLineDataCallBack(MyLineChartRenderer.LineDataCallBack callBack) {
        renderer.setLineDataCallBack(callBack);
    }

    /** The samples {x, y} the cursors snap to. */
    public void setData(List<Float[]> samples) {
        renderer.setDataSet(samples);
    }

    /** The event markers {x, y}. */
    public void setPoint(List<Float[]> events) {
        renderer.setPoint(events);
        invalidate();
    }

    public void setLineFlag(int lineFlag) {
        this.lineFlag = lineFlag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lineFlag == 0) {
            return super.onTouchEvent(event);
        }
        Float[] touch = {event.getX(), event.getY()};
        if (lineFlag == 1) {
            renderer.updateALine(touch);
        } else {
            renderer.updateBLine(touch);
        }
        invalidate();
        return true;
    }
}
