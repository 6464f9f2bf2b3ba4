package com.brarero.foh_100.widget.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

public class PonTopologyView extends View {

    private Paint mLinePaint;
    private Paint mTextPaint;
    private Paint myTextPaint;
    private Paint mGrayLinePaint;
    private Paint mGrayPaint;
    private int mWidth;
    private int mHeight;
    private Paint paint;
    private int showType = 0;
    public static final int ONU_OFF_LINE = 1;
    public static final int ONU_ON_LINE = 2;
    public static final int ONU_ROGUE = 3;
    public static final int LINE_HIDE = 0;
    public static final int LINE_LEFT = 1;
    public static final int LINE_RIGHT = 2;

    private int ONU_MODE = ONU_ON_LINE;
    private int linePosition = LINE_HIDE;
    /**
     * A null ponId, txPower or classic suppresses its line; an empty ponId is also skipped.
     */
    private String onurx = "";
    private String ponId = null;
    private String txPower = null;
    private String classic = null;

    public PonTopologyView(Context context) {
        super(context);
        init();
    }

    public PonTopologyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PonTopologyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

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
        // Height is 40% of the width, so a 1000 px width gives a 400 px tall view.
        mHeight = (int) (mWidth * 0.4);

        paint = new Paint();
        // For a 1000 px width the text sizes are 32 px, and 34 px for the bold paint used by
        // drawText1.
        mTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.8));
        myTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.85));
        setMeasuredDimension(mWidth, mHeight);
    }


    public int getONUMODE() {
        return this.ONU_MODE;
    }

    /**
     * Expects ONU_OFF_LINE, ONU_ON_LINE or ONU_ROGUE, which onDraw maps to an icon; the redraw is
     * posted so the call can come from any thread.
     */
    public void setONUMode(int model) {
        this.ONU_MODE = model;
        postInvalidate();
    }

    public void setShowType(int type) {
        showType = type;
    }

    public void setLineLeftOrRight(int position) {
        this.linePosition = position;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // At 1000 × 400 the OLT sits at (150, 200), the divider at (500, 200), the ONU at (850,
        // 200), and the branch points at x 425 or 575.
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

        canvas.drawLine(leftCircleX, leftCircleY, rightCircleX, rightCircleY, mLinePaint);

        String textStr = "1490nm：" + onurx + "dBm";
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float fmHeight = fm.descent - fm.ascent;
        float textWidth = mTextPaint.measureText(textStr);

        // Only LINE_LEFT and LINE_RIGHT draw a branch, a small dot on the trunk with a line down
        // to the bottom edge.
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
        canvas.drawBitmap(oltBmp, leftCircleX - oltBmpWidth / 2, leftCircleY - oltBmpHeight / 2, paint);
        // Text is left-aligned one icon width left of the OLT centre; with an 80 px icon at x 150
        // it starts at x 70, centred 22 px below the icon.
        if (ponId != null && !ponId.equals("")) {
            String idStr = "PonID:" + ponId;
            drawText1(canvas, idStr, leftCircleX - oltBmpWidth, leftCircleY + oltBmpHeight / 2 + 22);
        }

        // The power box appears only after setTxPower has stored a non-zero reading, and the rows
        // inside it are centred 22, 62 and 102 px below the icon bottom.
        if (txPower != null) {
            String powerStr = "TX Power:" + txPower + "dBm";
            float powerStrWidth = myTextPaint.measureText(powerStr);
            drawText1(canvas, powerStr, leftCircleX - oltBmpWidth, leftCircleY + oltBmpHeight / 2 + 22 + 40);
            // The box starts 5 px left of the text and sits on the icon's bottom edge. Its width
            // comes from the power string alone plus 22 px, and it is 124 px tall, so with the top
            // at 240 it ends at 364.
            RectF powerRect = new RectF();
            powerRect.left = leftCircleX - oltBmpWidth - 5;
            powerRect.top = leftCircleY + oltBmpHeight / 2;
            powerRect.right = leftCircleX - oltBmpWidth - 5 + powerStrWidth + 22;
            powerRect.bottom = leftCircleY + oltBmpHeight / 2 + 102 + 22;
            canvas.drawRoundRect(powerRect, 5, 5, mGrayLinePaint);

            // The class label is drawn only inside the power box, so it needs both txPower and
            // classic to be set.
            if (classic != null) {
                String classStr = classic;
                drawText1(canvas, classStr, leftCircleX - oltBmpWidth, leftCircleY + oltBmpHeight / 2 + 22 + 80);
            }


        }

        Bitmap onuBmp = null;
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

        // Each bitmap is decoded anew on every draw and released here once drawn.
        oltBmp.recycle();
        dividerBmp.recycle();
        onuBmp.recycle();

    }

    public void setONURX(String str) {
        onurx = str;
    }

    public void setPonId(String ponId) {
        this.ponId = ponId;
    }

    /**
     * Maps 0–4 to Class A, B, B+, C and C+; any other value leaves the previous label unchanged.
     */
    public void setClassic(int classic) {
        switch (classic) {
            case 0:
                this.classic = "Class A";
                break;
            case 1:
                this.classic = "Class B";
                break;
            case 2:
                this.classic = "Class B+";
                break;
            case 3:
                this.classic = "Class C";
                break;
            case 4:
                this.classic = "Class C+";
                break;
        }
    }

    /**
     * The input is read as tenths of a dBm offset by 30, so 25 becomes 2.5 − 30 = −27.5 and is
     * stored as "-27.5". Zero is ignored and keeps the previous value. String.format uses the
     * default locale, so the decimal separator can be a comma.
     */
    public void setTxPower(int txPower) {
        if (txPower != 0) {
            String dbm = String.format("%.1f", (txPower / 10f - 30f));
            this.txPower = dbm;
        }
    }

    /**
     * Turns y into the centre of the text line rather than its baseline; with ascent −30 and
     * descent 8, the baseline is y + 19 − 8 = y + 11.
     */
    private void drawText(Canvas canvas, String str, float x, float y) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float fmHeight = fm.descent - fm.ascent;
        float baseLine = y + fmHeight / 2 - fm.descent;
        canvas.drawText(str, x, baseLine, mTextPaint);
    }

    /**
     * Uses the same centring as drawText, but with the bold, left-aligned paint, so x marks where
     * the text starts.
     */
    private void drawText1(Canvas canvas, String str, float x, float y) {
        Paint.FontMetrics fm = myTextPaint.getFontMetrics();
        float fmHeight = fm.descent - fm.ascent;
        float baseLine = y + fmHeight / 2 - fm.descent;
        canvas.drawText(str, x, baseLine, myTextPaint);
    }
}
