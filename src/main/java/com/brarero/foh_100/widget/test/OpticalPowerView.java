/*
 * Draws a link diagram: a line from an OLT icon at 15% of the width to an ONU icon at 85%, a
 * divider icon at the centre, an optional test point just left or right of the divider with a line
 * down to the bottom edge, and framed text under the OLT. The height is always 0.4 of the width,
 * and text sizes scale with the width. Setters store the values onDraw reads; of them, only
 * setONUMode and setLineLeftOrRight request a redraw.
 */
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

import androidx.annotation.Nullable;

import com.brarero.foh_100.R;

public class OpticalPowerView extends View {
    private Paint mLinePaint, mTextPaint;
    private Paint mGrayLinePaint,mGrayPaint;
    private Paint myTextPaint;
    private Paint paint;
    private int mWidth, mHeight;

    /**
     * The LINE_ values are meant for setLineLeftOrRight and the ONU_ values for setONUMode;
     * drawing starts with no test point and the on-line icon.
     */
    public static final int LINE_HIDE = 0, LINE_LEFT = 1, LINE_RIGHT = 2;
    public static final int ONU_OFF_LINE = 1, ONU_ON_LINE = 2, ONU_ROGUE = 3;

    private int showType = 0;
    private int ONU_MODE = ONU_ON_LINE;
    private int linePosition = LINE_HIDE;
    private String onurx = "";
    /**
     * While one of these is null, onDraw skips its text; an empty ponId is skipped too, and with
     * no txPower the frame and class line are skipped as well.
     */
    private String ponId = null;
    private String txPower = null;
    private String classic = null ;

    public OpticalPowerView(Context context) {
        super(context);
        init();
    }

    public OpticalPowerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OpticalPowerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        //连接线画笔
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mLinePaint.setStrokeWidth(4);
        mLinePaint.setAntiAlias(true);
        //文本画笔
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        mTextPaint.setStrokeWidth(4);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        //文本画笔
        myTextPaint = new Paint();
        myTextPaint.setStyle(Paint.Style.FILL);
        myTextPaint.setStrokeJoin(Paint.Join.ROUND);
        myTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        myTextPaint.setStrokeWidth(4);
        myTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        myTextPaint.setTextAlign(Paint.Align.LEFT);
        //边框画笔
        mGrayLinePaint = new Paint();
        mGrayLinePaint.setStyle(Paint.Style.STROKE);
        mGrayLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mGrayLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mGrayLinePaint.setStrokeWidth(4);
        mGrayLinePaint.setAntiAlias(true);
        //填充画笔
        mGrayPaint = new Paint();
        mGrayPaint.setStyle(Paint.Style.FILL);
        mGrayPaint.setStrokeJoin(Paint.Join.ROUND);
        mGrayPaint.setColor(getResources().getColor(R.color.colorPrimary));
        mGrayPaint.setStrokeWidth(4);
        mGrayPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // heightMeasureSpec is ignored: a 1000 px width gives 400 px height, 1000 × 0.032 = 32 px
        // text for mTextPaint and 34 px for myTextPaint.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = (int) (0.4 * mWidth);
        // Plain Paint used only to draw the bitmaps.
        paint = new Paint();
        mTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.8));
        myTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.85));
        setMeasuredDimension(mWidth, mHeight);
    }

    public int getONUMODE(){
        return ONU_MODE;
    }

    public void setONUMode(int mode){
        ONU_MODE = mode;
        postInvalidate();
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setLineLeftOrRight(int lineLeftOrRight) {
        this.linePosition = lineLeftOrRight;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画图
        float oltLeftX = (float) (mWidth * 0.15);
        // Every position is a fraction of the measured size: at 1000 × 400 the OLT centre is (150,
        // 200), the ONU centre (850, 200), and the test point sits at x 425 or 575.
        float oltLeftY = (float) (mHeight * 0.5);
        float centerX = (float) (mWidth * 0.5);
        float centerY = (float) (mHeight * 0.5);
        float onuLeftX = (float) (mWidth * 0.85);
        float onuLeftY = (float) (mHeight * 0.5);
        float lineLeftX = (float) (mWidth * 0.425);
        float lineLeftY = (float) (mHeight * 0.5);
        float lineRightX = (float) (mWidth * 0.575);
        float lineRightY = (float) (mHeight * 0.5);

        // The test-point dot radius, 15 px at width 1000.
        float radius = (float) (mWidth * 0.015);
        //连接线
        canvas.drawLine(oltLeftX, oltLeftY, onuLeftX , onuLeftY, mLinePaint);
        String onurxString = "1490nm：" + onurx + "dBm";
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mTextPaint.measureText(onurxString);

        // 在分光器左侧或右侧画出测试点
        if(linePosition == LINE_LEFT) {
            // With LINE_HIDE, or any other value, no test point is drawn; otherwise a dot sits on
            // the link and a line runs from it to y = mHeight.
            canvas.drawCircle(lineLeftX, lineLeftY, radius, mLinePaint);
            canvas.drawLine(lineLeftX, lineLeftY, lineLeftX, mHeight, mLinePaint);
        }else if (linePosition == LINE_RIGHT) {
            canvas.drawCircle(lineRightX, lineRightY, radius, mLinePaint);
            canvas.drawLine(lineRightX, lineRightY, lineRightX, mHeight, mLinePaint);
        }

        //画olt图标
        Bitmap oltBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_olt);
        // Each icon is drawn centred on its point by subtracting half its width and height.
        int oltw = oltBitmap.getWidth();
        int olth = oltBitmap.getHeight();
        canvas.drawBitmap(oltBitmap,
                oltLeftX - (oltw / 2),
                oltLeftY - (olth / 2), paint);
        //绘制oltponid
        if(ponId!=null && !ponId.equals("")) {
            String ponIdString = "PonID:" + ponId;
            // The text starts one icon width left of the OLT centre, with lines centred 22, 62 and
            // 102 px below the icon's bottom edge.
            drawText1(canvas, ponIdString, (oltLeftX-oltw), (oltLeftY+olth/2+22));
        }
        //绘制txpower
        if(txPower!=null){
            String tx = "TX Power:" + txPower + "dBm";
            drawText1(canvas, tx, (oltLeftX-oltw), (oltLeftY+olth/2+62));
            float l = myTextPaint.measureText(tx);
            // The frame runs from the icon's bottom edge down 124 px, and from 5 px left of the
            // text to 17 px past the end of the TX line.
            RectF rect = new RectF();
            rect.left = oltLeftX-oltw-5;
            rect.top =  oltLeftY+olth/2;
            rect.right = rect.left+l+22;
            rect.bottom = oltLeftY+olth/2+102+22;
            canvas.drawRoundRect(rect,5,5,mGrayLinePaint);
            // The class line is drawn only together with a TX power, inside the same frame.
            if(classic!=null) {
                drawText1(canvas, classic, (oltLeftX - oltw), (oltLeftY + olth / 2 + 102));
            }
        }

        //画onu图标
        Bitmap mShowBitmap=null;
        // ONU_MODE has to be one of the three ONU_ constants, because only those pick an icon.
        if(ONU_MODE==ONU_OFF_LINE){
            mShowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_off_line);
        }else if(ONU_MODE==ONU_ON_LINE){
            mShowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_on_line);
        }else if(ONU_MODE==ONU_ROGUE){
            mShowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_rogue);
        }
        int onuw = mShowBitmap.getWidth();
        int onuh = mShowBitmap.getHeight();
        canvas.drawBitmap(mShowBitmap,
                onuLeftX - (onuw / 2),
                onuLeftY - (onuh / 2), paint);

        // The divider is drawn after the link line, so it covers the line at the centre.
        Bitmap divider = BitmapFactory.decodeResource(getResources(), R.drawable.ic_divider);
        int dividerw = divider.getWidth();
        int dividerh = divider.getHeight();
        canvas.drawBitmap(divider,
                centerX - (dividerw / 2),
                centerY - (dividerh / 2), paint);

        // Each bitmap is decoded in this call and released here, so every draw decodes them again.
        oltBitmap.recycle();
        divider.recycle();
        mShowBitmap.recycle();
    }

    public void setONURX(String onurx) {
        this.onurx = onurx ;
    }

    public void setPonId(String ponId){
        this.ponId = ponId;
    }

    public void setClassic(int classic){
        // Uses the same 0–4 order as RangeUtil.getODNLoss; other values keep the earlier label,
        // and no redraw is requested.
        switch (classic){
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
            default:
                break;
        }
    }

    //转换TxPower(Dbm)
    public void setTxPower(int txPower){
        // 0 is ignored and keeps the earlier text; otherwise the value is divided by 10 and 30 is
        // subtracted, so 180 becomes "-12.0" with one decimal.
        if(txPower!=0){
            String dis = String.format("%.1f",txPower/10.0f - 30);
            this.txPower = dis;
        }

    }

    private void drawText(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;
        float offY = fontTotalHeight / 2 - fontMetrics.descent;
        float newY = y + offY;
        canvas.drawText(text, x,newY, mTextPaint);
    }

    private void drawText1(Canvas canvas, String text, float x, float y) {
        // The baseline is moved so the glyph box is centred on y: with ascent -30 and descent 8
        // the box is 38 tall, offY is 19 - 8 = 11, and the baseline lands 11 px below y.
        Paint.FontMetrics fontMetrics = myTextPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;
        float offY = fontTotalHeight / 2 - fontMetrics.descent;
        float newY = y + offY;
        canvas.drawText(text, x,newY, myTextPaint);
    }
}
