/*
 * Draws a grey horizontal line with one circle per event, placed at a percent of the width and
 * coloured green or red by its state. Selection moves by a tap near a circle, by preEvent and
 * nextEvent (both wrap around), or by setSelectByIndex. Taps and stepping notify the
 * SelectCallBack, a tap also notifies the PointClickCallBack, and setSelectByIndex notifies
 * neither. progress and states are parallel arrays of equal length.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The simple view of a test: the fibre as a line with its events at their share of the length,
 * green when they pass and red when they fail; one event can be selected.
 */
public class OtdrSimpleChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * progress[i] is the event's position from 0 to 100 percent; states[i] 0 draws green and any
     * other value draws red.
     */
    private int[] progress = new int[0];
    private int[] states = new int[0];
    /**
     * -1 means no event is selected.
     */
    private int selected = -1;
    private SelectCallBack selectCallBack;
    private PointClickCallBack pointClickCallBack;

    public OtdrSimpleChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Events at percent positions of the fibre, each state 0 pass or 1 fail. */
    public void setPonitByProgress(int[] progress, int[] states) {
        this.progress = progress;
        this.states = states;
        invalidate();
    }

    public void setSelectByIndex(int index) {
        selected = index;
        invalidate();
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void preEvent() {
        // From index 0 or from -1 this wraps to the last event: with 5 events and index 0
        // selected, it goes to 4.
        select(selected > 0 ? selected - 1 : progress.length - 1);
    }

    public void nextEvent() {
        // From the last event, or from -1, this goes to index 0.
        select(selected < progress.length - 1 ? selected + 1 : 0);
    }

    private void select(int index) {
        // With no events the selection is forced to -1, and the callback still receives -1.
        setSelectByIndex(progress.length == 0 ? -1 : index);
        if (selectCallBack != null) {
            selectCallBack.selected(selected);
        }
    }

    public void setSelectCallBack(SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    public void setPointClickCallBack(PointClickCallBack pointClickCallBack) {
        this.pointClickCallBack = pointClickCallBack;
    }

    private float xOf(int i) {
        // Keeps a 40 px margin on each side. For example, width 1080, no padding and progress 50
        // give 40 + 1000 × 0.5 = 540.
        return getPaddingLeft() + 40 + (getWidth() - 80) * progress[i] / 100f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < progress.length; i++) {
                // Only the horizontal distance counts; the first event within 40 px, in array
                // order, wins over later ones.
                if (Math.abs(event.getX() - xOf(i)) < 40) {
                    select(i);
                    if (pointClickCallBack != null) {
                        pointClickCallBack.click(i);
                    }
                    return true;
                }
            }
        }
        // Every touch is consumed, so the view keeps getting the gesture through to ACTION_UP.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(6);
        canvas.drawLine(40, y, getWidth() - 40, y, paint);
        for (int i = 0; i < progress.length; i++) {
            paint.setColor(states[i] == 0 ? Color.rgb(46, 125, 50) : Color.rgb(211, 47, 47));
            // The selected event is drawn with radius 24 instead of 16.
            canvas.drawCircle(xOf(i), y, i == selected ? 24 : 16, paint);
        }
    }

    public interface SelectCallBack {
        void selected(int pos);
    }

    public interface PointClickCallBack {
        void click(int pos);
    }
}
