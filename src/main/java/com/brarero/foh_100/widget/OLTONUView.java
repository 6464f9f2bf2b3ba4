/*
 * Draws a fixed diagram of a fibre link: an OLT box on the left, an ONT/ONU box on the right, and
 * a horizontal line between them with a trapezoid in the middle, all placed as fractions of the
 * view width. The height is forced to one fifth of the width, and the text size to one fifth of
 * that height. setType chooses where a round marker with a line down to the bottom edge appears: 1
 * puts it right of the middle shape, 2 puts it left, and any other value shows none.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

public class OLTONUView extends View {

    private Paint mGraphPaint;
    private Paint mLinePaint;
    private Paint mTextPaint;
    private Canvas canvas;
    /**
     * Starts at 0, so no marker is drawn until setType is given 1 or 2.
     */
    private int position;
    private int mWidth,mHeight;

    public OLTONUView(Context context) {
        super(context);
        init();
    }

    public OLTONUView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OLTONUView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        mGraphPaint = new Paint();
        mGraphPaint.setStyle(Paint.Style.FILL);
        mGraphPaint.setStrokeJoin(Paint.Join.ROUND);
        mGraphPaint.setColor(getResources().getColor(R.color.colorblue));

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorblue));
        // FILL style with a stroke width makes the marker circle solid while lines still draw 4 px
        // wide.
        mLinePaint.setStrokeWidth(4f);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(R.color.colorWhite));
        mTextPaint.setStrokeWidth(4f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is taken from the spec size in every mode; for 500 px the height becomes 100 and
        // the text size 20.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = (int) (mWidth*0.2);
        setMeasuredDimension(mWidth,mHeight);
        mTextPaint.setTextSize((float) (mHeight*0.2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.canvas = canvas;
        // OLT box
        Rect r = new Rect();
        // Both boxes cover 10% to 90% of the height; the OLT box covers 2.5% to 22.5% of the width
        // and the ONT/ONU box 77.25% to 97.25%.
        r.left = (int) (mWidth*0.025);
        r.top = (int) (mHeight*0.1);
        r.right = (int) (mWidth*0.225);
        r.bottom = (int) (mHeight*0.9);
        canvas.drawRect(r, mGraphPaint);
        drawText(canvas,"OLT",(float) (mWidth*0.125),(float) (mHeight*0.5));

        // ONT/ONU box
        Rect r1 = new Rect();
        r1.left = (int) (mWidth*0.7725);
        r1.top = (int) (mHeight*0.1);
        r1.right = (int) (mWidth*0.9725);
        r1.bottom = (int) (mHeight*0.9);
        canvas.drawRect(r1, mGraphPaint);
        // connecting line
        canvas.drawLine((int) (mWidth*0.225), (int) (mHeight*0.5),(int) (mWidth*0.7725),(int) (mHeight*0.5), mLinePaint);
        // splitter shape in the middle
        Path path =new Path();
        // Right side spans 10% to 90% of the height and left side 30% to 70%, so the shape widens
        // from left to right.
        path.moveTo((int) (mWidth*0.545), (int) (mHeight*0.1));
        path.lineTo((int) (mWidth*0.545), (int) (mHeight*0.9));
        path.lineTo((int) (mWidth*0.455), (int) (mHeight*0.7));
        path.lineTo((int) (mWidth*0.455), (int) (mHeight*0.3));
        path.close();
        canvas.drawPath(path, mGraphPaint);
        drawText(canvas,"ONT/ONU",(float) (mWidth*0.8725),(float) (mHeight*0.5));

        // marker with a line down to the bottom edge, placed by position
        if (position == 1) {
            // The radius is a fixed 20 px and does not scale with the view size.
            canvas.drawCircle((float) (mWidth*0.65), (float) (mHeight*0.5), 20, mLinePaint);
            canvas.drawLine((float) (mWidth*0.65), (float) (mHeight*0.5), (float) (mWidth*0.65), getHeight(), mLinePaint);
        }else if (position == 2) {
            canvas.drawCircle((float) (mWidth*0.35), (float) (mHeight*0.5), 20, mLinePaint);
            canvas.drawLine((float) (mWidth*0.35), (float) (mHeight*0.5), (float) (mWidth*0.35), getHeight(), mLinePaint);
        }
    }

    private void drawText(Canvas canvas, String string,float x,float y){
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // baseline that centres the text vertically on y
        float baseY = y + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        canvas.drawText(string, x, baseY, mTextPaint);
    }


    public void setType(int pos) {
        this.position = pos;
        // postInvalidate schedules a redraw and can be called off the UI thread.
        postInvalidate();
    }
}
