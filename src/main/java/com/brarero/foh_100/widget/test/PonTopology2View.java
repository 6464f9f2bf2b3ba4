/*
 * Draws a horizontal link diagram with icons at each end, a movable dot-and-divider marker and a
 * white panel below holding two wavelength rows of text. onMeasure derives every size from the
 * available width, and onDraw places everything as fractions of those sizes. setLineLeftOrRight,
 * setPower and setRssi only store values and post a redraw. Readings appear only once setPower has
 * run, and the setRssi pair additionally needs non-empty strings.
 */
package com.brarero.foh_100.widget.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

public class PonTopology2View extends View {
    /**
     * Any value other than LINE_LEFT draws the marker on the right, because onDraw only tests for
     * LINE_LEFT.
     */
    public static final int LINE_LEFT = 1;
    public static final int LINE_RIGHT = 2;
    private Paint mLinePaint;
    private Paint mGrayLinePaint;
    private Paint mInputBoxPaint;
    private Paint mTextPaint;
    private int mWidth;
    private int mHeight;
    private Paint paint;
    private int linePosition = LINE_LEFT;
    /**
     * Set true by setPower and never cleared, so it gates all reading text, including the setRssi
     * values.
     */
    private boolean isShow = false;

    private String oltrxper;
    private String onurxpwr;
    /**
     * Height of the lower text panel, drawn directly below the diagram area of height mHeight.
     */
    private int mTempHeight;

    public PonTopology2View(Context context) {
        super(context);
        init();
    }

    public PonTopology2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PonTopology2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mLinePaint.setStrokeWidth(4);
        mLinePaint.setAntiAlias(true);
        mGrayLinePaint = new Paint();
        mGrayLinePaint.setStyle(Paint.Style.FILL);
        mGrayLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mGrayLinePaint.setColor(getResources().getColor(R.color.colorGray));
        mGrayLinePaint.setStrokeWidth(4);
        mGrayLinePaint.setAntiAlias(true);
        mInputBoxPaint = new Paint();
        mInputBoxPaint.setStyle(Paint.Style.FILL);
        mInputBoxPaint.setStrokeJoin(Paint.Join.ROUND);
        mInputBoxPaint.setColor(getResources().getColor(R.color.colorWhite));
        mInputBoxPaint.setStrokeWidth(1);
        mInputBoxPaint.setAntiAlias(true);
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        mTextPaint.setStrokeWidth(4);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        paint = new Paint();

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored and both heights follow the width: a width of 1000 gives
        // mHeight 280, mTempHeight 168 and a measured height of 448.
        mHeight = (int) (mWidth * 0.28);
        mTempHeight = (int) (mHeight * 0.6);
        // Text scales with width: 1000 * 0.2 * 0.2 gives a text size of 40.
        mTextPaint.setTextSize((float) (mWidth * 0.2 * 0.20));
        setMeasuredDimension(mWidth, mHeight + mTempHeight);
    }

    public void setLineLeftOrRight(int linePosition) {
        this.linePosition = linePosition;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float oltCx = (float) (mWidth * 0.15);
        float oltCy = (float) (mHeight * 0.5);
        float lineCx = (float) (mWidth * 0.5);
        float lineCy = (float) (mHeight * 0.5);
        float onuCx = (float) (mWidth * 0.85);
        float onuCy = (float) (mHeight * 0.5);
        // Used as the marker dot radius, 15 px at a width of 1000.
        float interval = (float) (mWidth * 0.015);
        canvas.drawLine(oltCx, oltCy, onuCx, onuCy, mLinePaint);
        // The bitmaps are decoded on every draw and recycled below, then drawn centred on their
        // points by subtracting half their size.
        Bitmap oltBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_olt);
        int oltWidth = oltBitmap.getWidth();
        int oltHeight = oltBitmap.getHeight();
        canvas.drawBitmap(oltBitmap, oltCx - oltWidth / 2, oltCy - oltHeight / 2, paint);
        Bitmap onuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_on_line);
        int onuWidth = onuBitmap.getWidth();
        int onuHeight = onuBitmap.getHeight();
        // Vertical drop from the right icon's centre down to the bottom of the diagram area.
        canvas.drawLine(onuCx, onuCy, onuCx, mHeight, mLinePaint);
        canvas.drawBitmap(onuBitmap, onuCx - onuWidth / 2, onuCy - onuHeight / 2, paint);
        Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_divider);
        int lineWidth = lineBitmap.getWidth();
        int lineHeight = lineBitmap.getHeight();
        int left = (int) (mWidth * 0.05);
        // At a width of 1000 the offset is 50, so LINE_LEFT puts the dot at x 450 and any other
        // value puts it at x 550.
        left = linePosition == LINE_LEFT ? -left : left;
        canvas.drawCircle(mWidth / 2 + left, (float) (mHeight * 0.5), interval, mLinePaint);
        canvas.drawLine(mWidth / 2 + left, (float) (mHeight * 0.5), mWidth / 2 + left, mHeight, mLinePaint);
        // The divider subtracts the offset, so it sits opposite the dot: with LINE_LEFT it is
        // centred at 550.
        canvas.drawBitmap(lineBitmap, lineCx - lineWidth / 2 - left, lineCy - lineHeight / 2, paint);
        // Safe to recycle here because nothing keeps these bitmaps; the next draw decodes them
        // again.
        oltBitmap.recycle();
        lineBitmap.recycle();
        onuBitmap.recycle();
        // Panel rectangle spanning the full width, starting where the diagram area ends.
        Rect rect = new Rect();
        rect.left = 0;
        rect.top = mHeight;
        rect.right = mWidth;
        rect.bottom = rect.top + mTempHeight;
        canvas.drawRect(rect, mInputBoxPaint);

        canvas.drawLine((float) (mWidth * 0.05), rect.centerY(), (float) (mWidth * 0.95), rect.centerY(), mGrayLinePaint);


        mTextPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;

        // The upper row's baseline is a third of the font height above the gray centre line, and
        // the lower row's is a full font height below it.
        canvas.drawText("1490nm", (float) (mWidth * 0.05), rect.centerY()-fontHeight/3, mTextPaint);
        canvas.drawText("1310nm", (float) (mWidth * 0.05), rect.centerY() + fontHeight, mTextPaint);


        if (isShow) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // Values follow the dot's x, reusing the signed offset computed for the marker, and
            // are centred there because the alignment was switched to CENTER.
            canvas.drawText(onurxpwr + "dBm", mWidth / 2 + left, rect.centerY()-fontHeight/3, mTextPaint);
            canvas.drawText(oltrxper + "dBm", mWidth / 2 + left, rect.centerY() + fontHeight, mTextPaint);
            // The setRssi values sit under the right icon and are skipped individually when null
            // or empty.
            if (!TextUtils.isEmpty(rxpwr)) {
                canvas.drawText(rxpwr + "dBm", onuCx, rect.centerY()-fontHeight / 3, mTextPaint);
            }
            if (!TextUtils.isEmpty(txpwr)) {
                canvas.drawText(txpwr + "dBm", onuCx, rect.centerY() + fontHeight, mTextPaint);
            }
        }
    }

    private void drawText(Canvas canvas, String text, float xCenter, float yCenter) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
// 画笔上下偏移的一半，然后就是Y轴中心
        float baseline = yCenter + (fm.descent - fm.ascent) / 2 - fm.descent;
        canvas.drawText(text, xCenter, baseline, mTextPaint);
    }


    /**
     * Stores both readings and turns on the isShow flag, so every later draw shows them.
     */
    public void setPower(String oltrxper, String onurxpwr) {
        this.oltrxper = oltrxper;
        this.onurxpwr = onurxpwr;
        isShow = true;
        postInvalidate();
    }

    private String rxpwr;
    private String txpwr;

    /**
     * Leaves isShow alone, so these values stay hidden until setPower has been called.
     */
    public void setRssi(String rxpwr, String txpwr) {
        this.rxpwr = rxpwr;
        this.txpwr = txpwr;
        postInvalidate();
    }
}
