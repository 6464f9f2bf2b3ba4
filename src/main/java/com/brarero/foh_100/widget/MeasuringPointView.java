/*
 * Draws an optical-link diagram scaled entirely from the measured width. An OLT box on the left
 * and an ONT/ONU box on the right are joined by a horizontal line, with a filled trapezoid on that
 * line. After showPower has been called, dashed drops lead down to three lower boxes: fixed
 * wavelength labels, the OLT/ONU power values, and optional rx/tx readings. setSize moves the
 * splitter marker and trapezoid when it is greater than 1; it does not redraw by itself, so the
 * change appears on the next draw.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

public class MeasuringPointView extends View {
    private int mWidth;
    private int mHeight;
    private Paint mGraphPaint;
    private Paint mTextPaint;
    private Paint mLinePaint;
    private Paint mDottedLinePaint;
    private Canvas canvas;
    private int size;
    /**
     * Stays false until showPower runs, so the lower row and dashed drops are hidden until power
     * values exist.
     */
    private boolean isShow = false;
    private String oltPower;
    private String onuPower;
    private String rxpwr;
    private String txpwr;

    public MeasuringPointView(Context context) {
        super(context);
        init();
    }

    public MeasuringPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeasuringPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * All shapes share one fill color from resources, and text is white. Center alignment makes
     * drawText's x the horizontal middle of each label.
     */
    private void init() {
        mGraphPaint = new Paint();
        mGraphPaint.setStyle(Paint.Style.FILL);
        mGraphPaint.setStrokeJoin(Paint.Join.ROUND);
        mGraphPaint.setColor(getResources().getColor(R.color.colorblue));

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorblue));
        mLinePaint.setStrokeWidth(4);

        mDottedLinePaint = new Paint();
        mDottedLinePaint.setStyle(Paint.Style.FILL);
        mDottedLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mDottedLinePaint.setColor(getResources().getColor(R.color.colorblue));
        mDottedLinePaint.setStrokeWidth(4);

        // Dashes are 4 px drawn, then 4 px of gap, starting at phase 0.
        mDottedLinePaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(R.color.colorWhite));
        mTextPaint.setStrokeWidth(4);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always half the width whatever the height spec says, e.g. 1000 px wide gives
        // 500 px tall.
        mHeight = (int) (mWidth * 0.5);
        setMeasuredDimension(mWidth, mHeight);
        // A font size of one fifth of the 0.2-width box height, so 1000 px wide gives 40 px text.
        mTextPaint.setTextSize((float) ((mWidth * 0.2) * 0.2));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        //OLT
        Rect rectFclient = new Rect();
        // Top-row boxes span 0.2 of the width with 10% margins of that height, e.g. width 1000
        // gives x 25..225 and y 20..180. The connecting line sits at y 100.
        rectFclient.left = (int) (mWidth * 0.025);
        rectFclient.top = (int) ((mWidth * 0.2) * 0.1);
        rectFclient.right = (int) (mWidth * 0.225);
        rectFclient.bottom = (int) ((mWidth * 0.2) * 0.9);
        canvas.drawRect(rectFclient, mGraphPaint);
        drawText(canvas, "OLT", (float) (mWidth * 0.125), (float) ((mWidth * 0.2) * 0.5));
        //ONT
        Rect rectOnu = new Rect();
        rectOnu.left = (int) (mWidth * 0.7725);
        rectOnu.top = (int) ((mWidth * 0.2) * 0.1);
        rectOnu.right = (int) (mWidth * 0.9725);
        rectOnu.bottom = (int) ((mWidth * 0.2) * 0.9);
        canvas.drawRect(rectOnu, mGraphPaint);
        //中间线
        canvas.drawLine((int) (mWidth * 0.225), (int) (mWidth * 0.2 * 0.5), (int) (mWidth * 0.7725), (int) (mWidth * 0.2 * 0.5), mLinePaint);
        if (isShow) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);//关闭硬件加速
            float centerX = rectOnu.centerX();
            float centerY = rectOnu.centerY();
            // Drops from the ONU box center to 80% of the height, e.g. y 100 to 400. This ends
            // inside the lower-right box, whose top is at 380.
            canvas.drawLine(centerX, centerY, rectOnu.centerX(), (float) (mHeight * 0.8), mDottedLinePaint);
            float offset;
            // With more than one splitter, the drop and circle move left by 0.2 width, e.g. x 545
            // becomes 345 at width 1000.
            if (size > 1)
                //有多个分光器添加一个偏移

                offset = (float) (mWidth * 0.2);
            else offset = -(float) (mWidth * 0);
            canvas.drawLine((float) (mWidth * 0.545) - offset, (float) (mWidth * 0.2 * 0.5), (float) (mWidth * 0.545) - offset, (float) (mHeight * 0.8), mDottedLinePaint);
            canvas.drawCircle((float) (mWidth * 0.545) - offset, (float) (mWidth * 0.2 * 0.5), 20, mGraphPaint);

            Rect distribution = new Rect();
            // The lower boxes are three text heights tall, e.g. 500 - 40*3 = 380, so each runs
            // from 380 to the bottom edge.
            distribution.top = (int) (mHeight - (mWidth * 0.2) * 0.2 * 3);
            distribution.bottom = mHeight;
            distribution.left = (int) (mWidth * 0.445 - offset);
            distribution.right = (int) (mWidth * 0.645 - offset);

            canvas.drawRect(distribution, mGraphPaint);
            Rect intelligent = new Rect();
            intelligent.left = (int) (mWidth * 0.7725);
            intelligent.top = (int) (mHeight - (mWidth * 0.2) * 0.2 * 3);
            intelligent.right = (int) (mWidth * 0.9725);
            intelligent.bottom = mHeight;
            canvas.drawRect(intelligent, mGraphPaint);
            Rect distribution2 = new Rect();
            distribution2.left = (int) (mWidth * 0.025);
            distribution2.top = (int) (mHeight - (mWidth * 0.2) * 0.2 * 3);
            distribution2.right = (int) (mWidth * 0.225);
            distribution2.bottom = mHeight;
            canvas.drawRect(distribution2, mGraphPaint);
            // Each label sits a quarter of the box height from the top or bottom. In a 380..500
            // box, the center is 440, so the labels fall at 410 and 470.
            drawText(canvas, "1490mn", distribution2.centerX(), distribution2.centerY() - (distribution2.centerY() - distribution2.top) / 2);
            drawText(canvas, "1310mn", distribution2.centerX(), distribution2.centerY() + (distribution2.centerY() - distribution2.top) / 2);
            drawText(canvas, String.valueOf(oltPower+"dBm"), distribution.centerX(), distribution.centerY() - (distribution.centerY() - distribution.top) / 2);
            drawText(canvas, String.valueOf(onuPower+"dBm"), distribution.centerX(), distribution.centerY() + (distribution.centerY() - distribution.top) / 2);
            // A null or empty reading is skipped, so showRssi can fill just one of the two lines.
            if (!TextUtils.isEmpty(rxpwr)) {
                drawText(canvas, String.valueOf(rxpwr + "dBm"), intelligent.centerX(), intelligent.centerY() - (intelligent.centerY() - intelligent.top) / 2);
            }
            if (!TextUtils.isEmpty(txpwr)) {
                drawText(canvas, String.valueOf(txpwr + "dBm"), intelligent.centerX(), intelligent.centerY() + (intelligent.centerY() - intelligent.top) / 2);

            }
        }

        // This offset pushes the trapezoid right: by 200 px when size > 1, otherwise by 50 px
        // (width 1000). Its x range becomes 515..605 or 365..455.
        float offset1;
        if (size > 1)
            //有多个分光器添加一个偏移

            offset1 = (float) (mWidth * 0.2);
        else offset1 = (float) (mWidth * 0.05);

        Path path = new Path();
        // The right edge spans the full box height (y 20..180) and the left edge spans only
        // 60..140. This gives a shape that narrows toward the OLT side.
        path.moveTo((int) (mWidth * 0.405 + offset1), (int) (mWidth * 0.2 * 0.1));
        path.lineTo((int) (mWidth * 0.405 + offset1), (int) (mWidth * 0.2 * 0.9));
        path.lineTo((int) (mWidth * 0.315 + offset1), (int) (mWidth * 0.2 * 0.7));
        path.lineTo((int) (mWidth * 0.315 + offset1), (int) (mWidth * 0.2 * 0.3));
        path.close();
        canvas.drawPath(path, mGraphPaint);
        drawText(canvas, "ONT/ONU", (float) (mWidth * 0.8725), (float) (mWidth * 0.2 * 0.5));


    }
    /**
     * Marks the lower section visible and requests a redraw. postInvalidate lets this be called
     * off the UI thread.
     */
    public void showPower(String olt, String onu) {
        this.oltPower = olt;
        this.onuPower = onu;
        isShow = true;
        postInvalidate();
    }
    /**
     * Only stores the readings and redraws. They appear only once showPower has set isShow.
     */
    public void showRssi(String rxpwr, String txpwr) {
        this.rxpwr = rxpwr;
        this.txpwr = txpwr;
        postInvalidate();
    }
    private void drawText(Canvas canvas, String text, float x, float y) {
        //文字位置测量
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Moves the baseline down by half the text height minus the descent, so the glyphs are
        // vertically centered on y. Ascent is negative, so descent - ascent is the full height.
        float baseline = y + (fm.descent - fm.ascent) / 2 - fm.descent;
        canvas.drawText(text, x, baseline, mTextPaint);
    }

    /**
     * Read on the next onDraw only. Values of 1 or less select the single-splitter layout.
     */
    public void setSize(int size) {
        this.size = size;

    }
}
