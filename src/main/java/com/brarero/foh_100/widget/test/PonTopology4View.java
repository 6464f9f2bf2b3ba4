/*
 * Draws a fixed-ratio diagram of a line running from an OLT icon on the left, through a divider
 * icon in the centre, to an ONU icon on the right. Two small point icons sit side by side at the
 * centre, and an arrow is drawn under the one chosen by showType. An optional branch marker can
 * drop from either side of the divider. onDraw stores the screen boxes of both point icons in the
 * point arrays, and onTouchEvent reads them back, so a tap on a point changes showType and
 * triggers a redraw.
 */
package com.brarero.foh_100.widget.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brarero.foh_100.R;

public class PonTopology4View extends View {

    private Paint mLinePaint;
    private Paint mTextPaint;
    private Paint myTextPaint;
    private Paint mGrayLinePaint;
    private Paint mGrayPaint;
    private int mWidth;
    private int mHeight;
    private Paint paint;
    /**
     * 0 puts the arrow under the left point icon, and any other value puts it under the right one;
     * a touch on a point sets it to 0 or 1.
     */
    private int showType = 0;
    public static final int ONU_OFF_LINE = 1;
    public static final int ONU_ON_LINE = 2;
    public static final int ONU_ROGUE = 3;
    public static final int LINE_HIDE = 0;
    public static final int LINE_LEFT = 1;
    public static final int LINE_RIGHT = 2;

    /**
     * Horizontal and vertical bounds of the left point icon, as {min, max}, written by onDraw and
     * read by onTouchEvent; before the first draw they are all zero.
     */
    private float[] pointx = new float[2];
    private float[] pointy = new float[2];
    /**
     * Bounds of the right point icon, in the same layout as pointx and pointy.
     */
    private float[] point1x = new float[2];
    private float[] point1y = new float[2];

    /**
     * This class assigns ONU_MODE only here, so it always draws the online ONU icon.
     */
    private int ONU_MODE = ONU_ON_LINE;
    private int linePosition = LINE_HIDE;

    public PonTopology4View(Context context) {
        super(context);
        init();
    }

    public PonTopology4View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PonTopology4View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Text sizes are left unset here because they depend on the measured width, which onMeasure
     * supplies.
     */
    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mLinePaint.setStrokeWidth(4f);
        mLinePaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        mTextPaint.setStrokeWidth(4f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        myTextPaint = new Paint();
        myTextPaint.setStyle(Paint.Style.FILL);
        myTextPaint.setStrokeJoin(Paint.Join.ROUND);
        myTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        myTextPaint.setStrokeWidth(4f);
        myTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        myTextPaint.setTextAlign(Paint.Align.LEFT);

        mGrayLinePaint = new Paint();
        mGrayLinePaint.setStyle(Paint.Style.STROKE);
        mGrayLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mGrayLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mGrayLinePaint.setStrokeWidth(4f);
        mGrayLinePaint.setAntiAlias(true);

        mGrayPaint = new Paint();
        mGrayPaint.setStyle(Paint.Style.FILL);
        mGrayPaint.setStrokeJoin(Paint.Join.ROUND);
        mGrayPaint.setColor(getResources().getColor(R.color.colorPrimary));
        mGrayPaint.setStrokeWidth(4f);
        mGrayPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is fixed at 40% of the given width, whatever height was requested, so a 1000 px
        // width gives a 400 px height.
        mHeight = (int) (mWidth * 0.4);

        paint = new Paint();
        // For a 1000 px width this gives 1000 × 0.2 × 0.2 × 0.8 = 32 px here and 34 px for the
        // bold paint.
        mTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.8));
        myTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.85));
        setMeasuredDimension(mWidth, mHeight);
    }


    public void setShowType(int type) {
        showType = type;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * postInvalidate queues a redraw, so the branch marker can be changed from a non-UI thread.
     */
    public void setLineLeftOrRight(int position) {
        this.linePosition = position;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every anchor is a fraction of the measured size; at 1000 × 400 the OLT centre is (150,
        // 200), the divider (500, 200), the ONU (850, 200), and the branch points sit at x 425 or
        // 575 with a 15 px marker radius.
        float leftCircleX = (float) (mWidth * 0.15);
        float leftCircleY = (float) (mHeight * 0.5);

        float middleBtnx = (float) (mWidth * 0.5);
        float middleBtny = (float) (mHeight * 0.5);

        float rightCircleX = (float) (mWidth * 0.85);
        float rightCircleY = (float) (mHeight * 0.5);

        float leftOltLineX = (float) (mWidth * 0.425);
        float leftOltLineY = (float) (mHeight * 0.5);

        float rightOnuLineX = (float) (mWidth * 0.575);
        float rightOnuLineY = (float) (mHeight * 0.5);

        float radius = (float) (mWidth * 0.015);

        // The trunk line is drawn first, so the icons drawn afterwards cover its ends.
        canvas.drawLine(leftCircleX, leftCircleY, rightCircleX, rightCircleY, mLinePaint);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();

        // LINE_HIDE, or any value other than LINE_LEFT or LINE_RIGHT, draws no branch; each branch
        // runs from the trunk down to the bottom edge of the view.
        if (linePosition == LINE_LEFT) {
            canvas.drawCircle(leftOltLineX, leftOltLineY, radius, mLinePaint);
            canvas.drawLine(leftOltLineX, leftOltLineY, leftOltLineX, (float) mHeight, mLinePaint);
        } else if (linePosition == LINE_RIGHT) {
            canvas.drawCircle(rightOnuLineX, rightOnuLineY, radius, mLinePaint);
            canvas.drawLine(rightOnuLineX, rightOnuLineY, rightOnuLineX, (float) mHeight, mLinePaint);
        }

        Bitmap oltBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_olt);
        int oltBmpWidth = oltBmp.getWidth();
        int oltBmpHeight = oltBmp.getHeight();
        // Integer division halves the bitmap size before the subtraction, so an 81 px wide icon is
        // shifted left by 40 px.
        canvas.drawBitmap(oltBmp, leftCircleX - oltBmpWidth / 2, leftCircleY - oltBmpHeight / 2, paint);

        Bitmap onuBmp = null;
        // The ONU icon is picked by ONU_MODE.
        if (ONU_MODE == ONU_OFF_LINE) {
            onuBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_off_line);
        } else if (ONU_MODE == ONU_ON_LINE) {
            onuBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_on_line);
        } else if (ONU_MODE == ONU_ROGUE) {
            onuBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_rogue);
        }

        int onuBmpWidth = onuBmp.getWidth();
        int onuBmpHeight = onuBmp.getHeight();
        canvas.drawBitmap(onuBmp, rightCircleX - onuBmpWidth / 2, rightCircleY - onuBmpHeight / 2, paint);

        Bitmap dividerBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_divider);
        int dividerBmpWidth = dividerBmp.getWidth();
        int dividerBmpHeight = dividerBmp.getHeight();
        canvas.drawBitmap(dividerBmp, middleBtnx - dividerBmpWidth / 2, middleBtny - dividerBmpHeight / 2, paint);

        // The point icon is scaled to 30%, so a 100 px source becomes a 30 px copy.
        Bitmap pointBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_point);
        Matrix newMatrix = new Matrix();
        newMatrix.postScale(0.3f, 0.3f);

        Bitmap resizePointBmp = Bitmap.createBitmap(pointBmp, 0, 0, pointBmp.getWidth(), pointBmp.getHeight(), newMatrix, true);

        int pointBmpWidth = resizePointBmp.getWidth();

        // The left copy ends exactly at the horizontal centre and is centred vertically using its
        // width.
        canvas.drawBitmap(resizePointBmp, middleBtnx - (1 * pointBmpWidth), middleBtny - pointBmpWidth / 2, paint);


        // The hit box is recorded with the scaled width on both axes; with a 30 px icon and centre
        // (500, 200) it spans x 470–500 and y 185–215.
        pointx[0] = middleBtnx - (pointBmpWidth);
        pointx[1] = middleBtnx;
        pointy[0] = middleBtny - pointBmpWidth / 2;
        pointy[1] = middleBtny + pointBmpWidth / 2;

        // A second scaled copy starts at the centre, so the two icons meet at middleBtnx.
        canvas.drawBitmap(Bitmap.createBitmap(pointBmp, 0, 0, pointBmp.getWidth(), pointBmp.getHeight(), newMatrix, true), middleBtnx, middleBtny - pointBmpWidth / 2, paint);
        point1x[0] = middleBtnx;
        point1x[1] = middleBtnx + pointBmpWidth;
        point1y[0] = middleBtny - pointBmpWidth / 2;
        point1y[1] = middleBtny + pointBmpWidth / 2;

        Bitmap btnBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_arrow);
        Matrix newMatrix1 = new Matrix();
        newMatrix1.postScale(0.4f, 0.4f);

        Bitmap resizeBtnBmp = Bitmap.createBitmap(btnBmp, 0, 0, btnBmp.getWidth(), btnBmp.getHeight(), newMatrix1, true);
        float halfPointWidth = pointBmpWidth / 2f;
        float premiddleX = 0f;
        // premiddleX becomes the centre of the selected point icon, 485 or 515 in the 30 px
        // example above.
        if (showType == 0) {
            premiddleX = middleBtnx - halfPointWidth;
        } else {
            premiddleX = middleBtnx + halfPointWidth;
        }

        // The arrow is centred on that x and hangs from the vertical midline; a 40 px scaled arrow
        // under the left point starts at x 465.
        float btnBmpFloatX = premiddleX - resizeBtnBmp.getWidth() / 2f;
        canvas.drawBitmap(resizeBtnBmp, btnBmpFloatX, middleBtny, paint);

        // Bitmaps are decoded again on every draw, so these copies are released once they have
        // been drawn.
        oltBmp.recycle();
        dividerBmp.recycle();
        onuBmp.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The left box is tested first, so a tap exactly on middleBtnx selects the left point; an
        // x inside the left range but outside its y range never reaches the right-box test.
        if (event.getX() >= pointx[0] && event.getX() <= pointx[1]) {
            if (event.getY() >= pointy[0] && event.getY() <= pointy[1]) {
                showType = 0;
                invalidate();
                return true;
            }
        } else if (event.getX() >= point1x[0] && event.getX() <= point1x[1]) {
            if (event.getY() >= point1y[0] && event.getY() <= point1y[1]) {
                showType = 1;
                invalidate();
                return true;
            }
        }

        // Touches outside both boxes go to the default View handling.
        return super.onTouchEvent(event);
    }
}
