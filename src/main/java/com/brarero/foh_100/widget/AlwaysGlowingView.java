/*
 * Draws a fixed diagram scaled only from the view's width: a labelled box on the left joins a
 * trapezoid that splits into two branch trapezoids, and each branch leads to a labelled box on the
 * right. Numbered test-point circles and three instruction lines sit below the diagram. onMeasure
 * works out every dimension into fields, and onDraw reads them in order: boxes, then trapezoids,
 * then lines, circles and text. All text shares one TextPaint whose size, colour and alignment
 * change during the pass, so onDraw resets them each time. show() toggles a large red warning line
 * and hide3() drops the third test point.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

public class AlwaysGlowingView extends View {
    private int mWidth;
    private int mHeight;
    private Paint mGraphPaint;
    private Paint mLinePaint;
    private TextPaint mTextPaint;
    /**
     * When true, drawLine skips the third clipped line and its circle; it is only read while
     * drawing.
     */
    private boolean isHide = false;
    private int middleHeight;
    private int middleWidth;
    private int rectWidth;
    private int rectHeight;
    /**
     * One fifth of the width; the diagram's columns sit at 1, 2, 3 and 4 times this value.
     */
    int imageCenterSize;
    int offset;
    /**
     * Vertical distance of each branch from the middle row; it equals rectHeight.
     */
    int verticalOffset;
    /**
     * Half the horizontal depth of a trapezoid. The offset derived from it shifts the first
     * trapezoid left and the branch trapezoids right.
     */
    float trapezoidRadius;

    private boolean isShow;

    public AlwaysGlowingView(Context context) {
        super(context);
        init();
    }

    public AlwaysGlowingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlwaysGlowingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mGraphPaint = new Paint();
        mGraphPaint.setStyle(Paint.Style.FILL);
        mGraphPaint.setStrokeJoin(Paint.Join.ROUND);
        mGraphPaint.setColor(getResources().getColor(R.color.colorblue));
        mGraphPaint.setAntiAlias(true);

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorblue));
        mLinePaint.setStrokeWidth(4);
        mLinePaint.setAntiAlias(true);

        mTextPaint = new TextPaint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setStrokeWidth(4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height ignores the height spec and is always 1.2 times the width.
        mHeight = (int) (mWidth * 1.2);
        setMeasuredDimension(mWidth, mHeight);
        // Worked example for mWidth 1000: rectWidth 150, rectHeight 120, middleHeight 224,
        // imageCenterSize 200, trapezoidRadius 52.5, offset (int)15.75 = 15, verticalOffset 120.
        rectWidth = (int) (mWidth * 0.15);
        rectHeight = (int) (mWidth * 0.8 * 0.15);
        middleHeight = (int) (mWidth * 0.8 * 0.28);
        middleWidth = (int) (mWidth * 0.5);
        imageCenterSize = mWidth / 5;
        trapezoidRadius = (float) (rectWidth * 0.35);
        offset = (int) (trapezoidRadius * 0.3);
        verticalOffset = (int) (rectHeight * 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint.setColor(getResources().getColor(R.color.colorWhite));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Label size is 3.2% of the width, 32 px at 1000. drawLine later enlarges the text and
        // left-aligns it, so this reset is needed on every pass.
        mTextPaint.setTextSize((float) (mWidth * 0.8 * 0.04));
        drawRect(canvas);
        drawTrapezoid(canvas);
        drawLine(canvas);
        // The warning uses four times the label size and is drawn in red, centred at y = mWidth,
        // inside the 1.2 × width height.
        if(isShow){
            mTextPaint.setTextSize((float) (mWidth * 0.8 * 0.04*4));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(getResources().getColor(R.color.colorRed));
            drawText(canvas,"有流氓猫",(float)(mWidth*0.5),mWidth);
        }
    }

    public void show(boolean isShow){
        this.isShow=isShow;
        // postInvalidate lets callers off the UI thread request the redraw.
        postInvalidate();
    }

    /**
     * The left box ends at imageCenterSize (50..200 at width 1000). The two right boxes span
     * 800..950 and are moved one verticalOffset up and down, giving tops of 44 and 284. Each box
     * gets a label centred in it.
     */
    private void drawRect(Canvas canvas) {
        Rect rect = new Rect();
        rect.left = imageCenterSize - rectWidth;
        rect.top = middleHeight - rectHeight / 2;
        rect.right = imageCenterSize;
        rect.bottom = middleHeight + rectHeight / 2;
        canvas.drawRect(rect, mGraphPaint);
        drawText(canvas, "OLT", rect.centerX(), rect.centerY());
        rect = new Rect();
        rect.left = imageCenterSize * 4;
        rect.top = middleHeight - rectHeight / 2 - verticalOffset;
        rect.right = imageCenterSize * 4 + rectWidth;
        rect.bottom = middleHeight + rectHeight / 2 - verticalOffset;
        canvas.drawRect(rect, mGraphPaint);
        drawText(canvas, "ONT/ONU", rect.centerX(), rect.centerY());
        rect = new Rect();
        rect.left = imageCenterSize * 4;
        rect.top = middleHeight - rectHeight / 2 + verticalOffset;
        rect.right = imageCenterSize * 4 + rectWidth;
        rect.bottom = middleHeight + rectHeight / 2 + verticalOffset;
        canvas.drawRect(rect, mGraphPaint);
        drawText(canvas, "ONT/ONU", rect.centerX(), rect.centerY());
    }

    /**
     * Each trapezoid's right edge is a full rectHeight tall and its left edge is 60% of that, so
     * it widens to the right. At width 1000 the first has edges at x 332.5 and 437.5 and is
     * centred on y 224. The branch trapezoids sit at x 562.5..667.5, centred on y 104 and 344.
     */
    private void drawTrapezoid(Canvas canvas) {

        Path path = new Path();

        path.moveTo(imageCenterSize * 2 + trapezoidRadius - offset, (float) (middleHeight - rectHeight * 0.5));
        path.lineTo(imageCenterSize * 2 + trapezoidRadius - offset, (float) (middleHeight + rectHeight * 0.5));
        path.lineTo(imageCenterSize * 2 - trapezoidRadius - offset, (float) (middleHeight + rectHeight * 0.3));
        path.lineTo(imageCenterSize * 2 - trapezoidRadius - offset, (float) (middleHeight - rectHeight * 0.3));
        path.close();
        canvas.drawPath(path, mGraphPaint);

        path = new Path();

        path.moveTo(imageCenterSize * 3 + trapezoidRadius + offset, (float) (middleHeight + -rectHeight * 0.5-verticalOffset));
        path.lineTo(imageCenterSize * 3 + trapezoidRadius + offset, (float) (middleHeight + rectHeight * 0.5-verticalOffset));
        path.lineTo(imageCenterSize * 3 - trapezoidRadius + offset, (float) (middleHeight + rectHeight * 0.3-verticalOffset));
        path.lineTo(imageCenterSize * 3 - trapezoidRadius + offset, (float) (middleHeight - rectHeight * 0.3-verticalOffset));
        path.close();
        canvas.drawPath(path, mGraphPaint);

        path = new Path();

        path.moveTo(imageCenterSize * 3 + trapezoidRadius + offset, (float) (middleHeight + -rectHeight * 0.5+verticalOffset));
        path.lineTo(imageCenterSize * 3 + trapezoidRadius + offset, (float) (middleHeight + rectHeight * 0.5+verticalOffset));
        path.lineTo(imageCenterSize * 3 - trapezoidRadius + offset, (float) (middleHeight + rectHeight * 0.3+verticalOffset));
        path.lineTo(imageCenterSize * 3 - trapezoidRadius + offset, (float) (middleHeight + -rectHeight * 0.3+verticalOffset));
        path.close();
        canvas.drawPath(path, mGraphPaint);

    }

    private void drawLine(Canvas canvas) {

        // Joins the left box's right edge to the first trapezoid's narrow edge along the middle
        // row.
        canvas.drawLine(imageCenterSize, (int) (middleHeight), imageCenterSize * 2 - trapezoidRadius - offset, (int) (middleHeight), mLinePaint);

        // The diagonals start just above and below the middle row (224/1.1 and 224*1.1) on the
        // wide edge. Because verticalOffset equals rectHeight, they end at the branch centres: 224
        // − 60 − 60 = 104 and 344.
        canvas.drawLine(imageCenterSize * 2 + trapezoidRadius - offset, (float) (middleHeight / 1.1),
                imageCenterSize * 3 - trapezoidRadius + offset, (float) (middleHeight - rectHeight * 0.5-verticalOffset/2), mLinePaint);
        canvas.drawLine(imageCenterSize * 2 + trapezoidRadius - offset, (float) (middleHeight * 1.1),
                imageCenterSize * 3 - trapezoidRadius + offset, (float) (middleHeight + rectHeight * 0.5+verticalOffset/2), mLinePaint);

        // Horizontal links at the same y values reach the right boxes' left edges and hit their
        // vertical centres.
        canvas.drawLine(imageCenterSize * 3 + trapezoidRadius + offset, (float) (middleHeight - rectHeight * 0.5-verticalOffset/2),
                imageCenterSize * 4, (float) (middleHeight - rectHeight * 0.5-verticalOffset/2), mLinePaint);
        canvas.drawLine(imageCenterSize * 3 + trapezoidRadius + offset, (float) (middleHeight +  rectHeight * 0.5+verticalOffset/2),
                imageCenterSize * 4, (float) (middleHeight + rectHeight * 0.5+verticalOffset/2), mLinePaint);
    //第一个线及圆
        float height=(float)(mWidth * 0.8 * 0.7);
        float radius=(float)(mWidth * 0.8 *0.05);
        // Midpoint of the first horizontal link: 200 + (332.5 − 200) / 2 = 266.25 at width 1000.
        float x1 = imageCenterSize + ( imageCenterSize * 2 - trapezoidRadius - offset - imageCenterSize ) / 2f;
        canvas.drawLine(x1,middleHeight,x1,height,mLinePaint);
        canvas.drawCircle(x1,height,radius,mGraphPaint);
        drawText(canvas,"1",x1,height);

        // The clip is the area under the lower diagonal, down to 0.64 × width. It makes the
        // vertical line at mWidth/2 start at that diagonal. The circle is drawn after restore so
        // it is not clipped.
        canvas.save();
        Path path = new Path();

        path.moveTo(imageCenterSize * 2 + trapezoidRadius - offset, (float) (middleHeight * 1.1));
        path.lineTo(imageCenterSize * 3 - trapezoidRadius + offset, (float) (middleHeight + rectHeight * 0.5+verticalOffset/2));
        path.lineTo(imageCenterSize * 3 - trapezoidRadius + offset, (float) (mWidth * 0.8 * 0.8));
        path.lineTo(imageCenterSize * 2 + trapezoidRadius - offset, (float) (mWidth * 0.8 * 0.8));
        path.close();
        canvas.clipPath(path);
        //第二个线及圆
        canvas.drawLine(mWidth /2,middleHeight,mWidth/2,height,mLinePaint);
        canvas.restore();
        canvas.drawCircle(mWidth/2,height,radius,mGraphPaint);
        drawText(canvas,"2",mWidth/2,height);

        if(!isHide){
            //第三个线及圆
            canvas.save();
            // This clip is the rectangle between the lower branch trapezoid and the lower box,
            // from its link line down to 0.64 × width.
            path = new Path();

            path.moveTo(imageCenterSize * 3 + trapezoidRadius + offset, (float) (middleHeight + rectHeight * 0.5+verticalOffset/2));
            path.lineTo(imageCenterSize * 4, (float) (middleHeight + rectHeight * 0.5+verticalOffset/2));
            path.lineTo(imageCenterSize * 4, (float) (mWidth * 0.8 * 0.8));
            path.lineTo(imageCenterSize * 3 + trapezoidRadius + offset, (float) (mWidth * 0.8 * 0.8));
            path.close();
            canvas.clipPath(path);
            // Truncation matters here: (int)667.5 = 667, plus (800 − 667.5) / 2 = 66.25, gives
            // 733.25, which becomes 733.
            float x3 =(int) ((int) (imageCenterSize * 3 + trapezoidRadius + offset )+ (imageCenterSize * 4 - (imageCenterSize * 3 + trapezoidRadius + offset) )/2f);
            canvas.drawLine(x3,middleHeight,x3,height,mLinePaint);
            canvas.drawCircle(x3,height,radius,mGraphPaint);
            drawText(canvas,"3",x3,height);
            canvas.restore();
        }

        StaticLayout layout = new StaticLayout("①：一分前测试，发现是否有长发光设备。\n" +
                "②：若有，去二分前测试，定位长发光设备所在的二分。\n" +
                "③：确认二分位置后，再去二分后逐一进行测试。",mTextPaint,900, Layout.Alignment.ALIGN_NORMAL,1,0,true);
        // Instructions use 3.6% of the width (36 px at 1000), left-aligned at the left box's edge,
        // x 50, starting at y 680.
        mTextPaint.setTextSize((float) (mWidth * 0.8 * 0.045));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        drawText(canvas,"①：一分前测试，发现是否有长发光设备。",(float)(imageCenterSize-rectWidth),(float) (mWidth * 0.8 * 0.85));
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // The line height is held in a local variable that hides the offset field for the rest of
        // this method. Each later line drops by one line height.
        float offset = fontMetrics.descent-fontMetrics.ascent;
        drawText(canvas,"②：若有，去二分前测试，定位长发光设备所在的二分。",(float)(imageCenterSize-rectWidth),(float) (mWidth * 0.85 * 0.8)+offset);
        drawText(canvas,"③：确认二分位置后，再去二分后逐一进行测试。",(float)(imageCenterSize-rectWidth),(float) (mWidth * 0.85 * 0.8)+offset*2);

    }

    /**
     * No redraw is requested here, so the change only shows on the next draw pass.
     */
    public void hide3() {
        isHide = true;
    }
    /**
     * Centres text vertically on y. offY = (descent − ascent)/2 − descent = −(ascent + descent)/2,
     * so ascent −30 and descent 8 put the baseline 11 px below y. The horizontal position follows
     * the paint's current alignment.
     */
    private void drawText(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;
        float offY = fontTotalHeight / 2 - fontMetrics.descent;
        float newY = y + offY;
        canvas.drawText(text, x, newY, mTextPaint);
    }
}
