/*
 * Draws a trace of paired samples as a blue polyline and logs pinch gestures. setData copies x and
 * y into the view's lists and asks for a redraw; onDraw holds the same monitor, turns each pair
 * into a point scaled to the view's size and strokes one path. Touch events go only to the scale
 * detector, whose listener logs focus and factor and records where a pinch starts.
 */
package com.brarero.foh_100.mvp.otdr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

public class OTDRView extends View {
    private static final String TAG = "OTDRView";
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }
    });
    /**
     * Built in init, which each constructor calls last, so it is set before any touch can reach
     * onTouchEvent.
     */
    ScaleGestureDetector scaleGestureDetector;
    /**
     * Stroke style outlines the path instead of filling the area it encloses.
     */
    Paint paint;
    Path path = new Path();
    /**
     * Read in onDraw and replaced in setData, both synchronized on the view; y is read at the same
     * index as x.
     */
    List<Double> x = new ArrayList<>();
    List<Double> y = new ArrayList<>();

    public OTDRView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        init();
    }

    public OTDRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        init();
    }

    public OTDRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        init();
    }

    /**
     * Focus of the pinch at its start, taken in onScaleBegin.
     */
    private float focusX;
    private float focusY;

    private void init() {
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Log.i(TAG, "focusX = " + detector.getFocusX());
                Log.i(TAG, "focusY = " + detector.getFocusY());
                Log.i(TAG, "scale = " + detector.getScaleFactor());
                LogcatUtil.d("缩放事件");
                // Returning false leaves the detector's reference span unchanged, so each later
                // getScaleFactor reports the change since the pinch began rather than since the
                // previous event.
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                LogcatUtil.d("缩放开始");
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                // The detector sends onScale for this pinch only if this returns true.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                LogcatUtil.d("缩放结束");
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        // Returning true claims the gesture from ACTION_DOWN on; otherwise the view would get no
        // later events and the detector could never see the second finger.
        return true;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no samples nothing is drawn, which also keeps x.get(x.size() - 1) from indexing -1.
        if (x.size() == 0) {
            return;
        }
        path.reset();
        // The path starts at the top-left corner, so the first segment runs from there to the
        // first sample. Example: x = [10, 20, 40] and y = [-50, -100, -150] in a 400 by 200 view
        // give points (100, 50), (200, 100) and (400, 150); larger magnitudes of y sit lower,
        // because canvas y grows downward.
        path.moveTo(0, 0);
        for (int i = 0; i < x.size(); i++) {
            // x is scaled against the last sample, y against a 200 range
            Double px = (x.get(i) / (x.get(x.size() - 1))) * getWidth();
            Double py = Math.abs(y.get(i)) / 200d * getHeight();
            path.lineTo(px.floatValue(), py.floatValue());
        }
        canvas.drawPath(path, paint);
    }

    /**
     * The values are copied into the view's own lists, so later changes to the caller's lists do
     * not show. y must be at least as long as x, because onDraw indexes y by x's index.
     * postInvalidate lets this be called off the UI thread; onDraw waits while the lists are filled.
     */
    public synchronized void setData(List<Double> x, List<Double> y) {
        this.x.clear();
        this.y.clear();
        this.x.addAll(x);
        this.y.addAll(y);
        postInvalidate();
    }
}
