/*
 * Draws a one-row passive optical network diagram: an OLT icon on the left, a splitter icon in the
 * middle and an ONU icon on the right, with links between them. onMeasure fixes the height at 30%
 * of the width and sizes the text paints, and onDraw places every shape at fractions of that size.
 * Public setters store the link style, the ONU state and the label text. Only the link-style,
 * ONU-mode and line-position setters request a redraw; the label setters take effect on the next
 * draw. Paints are shared between draws, so any branch that recolours one restores it before
 * returning.
 */
package com.brarero.foh_100.widget.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.foh_100.R;

public class PonTopology3View extends View {

    /**
     * Link styles read by onDraw; a showType outside 100–104 draws no links, but the three icons
     * and labels are still drawn.
     */
    public static final int NO_CONNECT = 100;
    public static final int ONE_CONNECT = 101;
    public static final int MUILT_CONNECT = 102;
    public static final int MUILT_CONNECT_OFFLINE = 103;
    public static final int DEFAULT = 104;
    private int showType = DEFAULT;
    /**
     * ONU states; each picks the icon drawn at the right end of the diagram.
     */
    public final static int ONU_OFF_LINE = 1;//ONU离线模式
    public final static int ONU_ON_LINE = 2;//ONU在线模式
    public final static int ONU_ROGUE = 3;
    private int ONU_MODE = ONU_ON_LINE;
    private int linePosition = LINE_HIDE;
    private int mWidth;
    private int mHeight;
    private Paint mLinePaint;
    private Paint mDottedLinePaint;
    private Paint mTextPaint;
    private Paint myTextPaint;
    /**
     * Positions handed to drawTestLine: LINE_LEFT marks the OLT-to-splitter segment, LINE_RIGHT
     * the splitter-to-ONU segment.
     */
    public final static int LINE_HIDE = 0;//不显示测试线
    public final static int LINE_LEFT = 1;//OLT到分束器的线段
    public final static int LINE_RIGHT = 2;//分束器到ONU的线段
    /**
     * Label text filled in by the setters; null or empty values make onDraw skip that label.
     */
    private String onurx = "";
    private String ponId = null;
    private String txPower = null;
    private String classic = null;
    private Paint paint;
    private Paint mGrayPaint;
    private Paint mGrayLinePaint;


    public PonTopology3View(Context context) {
        super(context);
        // Renders this view into a software layer instead of using hardware-accelerated drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init();
    }

    public PonTopology3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init();
    }

    public PonTopology3View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init();
    }

    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);//设置实心
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);//设置连接处为圆角
        mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mLinePaint.setStrokeWidth(4);//设置画笔宽度
        mLinePaint.setAntiAlias(true);


        mDottedLinePaint = new Paint();
        mDottedLinePaint.setStyle(Paint.Style.STROKE);//设置空心
        mDottedLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mDottedLinePaint.setStrokeWidth(4);//设置画笔宽度
        mDottedLinePaint.setAntiAlias(true);
        //  设置虚线效果
        PathEffect effects = new DashPathEffect(new float[]{15, 15}, 1);
        mDottedLinePaint.setPathEffect(effects);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);//设置实心
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);//设置连接处为圆角
        mTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        mTextPaint.setStrokeWidth(4);//设置画笔宽度
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        myTextPaint = new Paint();
        myTextPaint.setStyle(Paint.Style.FILL);//设置实心
        myTextPaint.setStrokeJoin(Paint.Join.ROUND);//设置连接处为圆角
        myTextPaint.setColor(getResources().getColor(R.color.textColorGray2));
        myTextPaint.setStrokeWidth(4);//设置画笔宽度
        myTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        myTextPaint.setTextAlign(Paint.Align.LEFT);


        mGrayLinePaint = new Paint();
        mGrayLinePaint.setStyle(Paint.Style.STROKE);//设置空心
        mGrayLinePaint.setStrokeJoin(Paint.Join.ROUND);//设置连接处为圆角
        mGrayLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mGrayLinePaint.setStrokeWidth(4);//设置画笔宽度
        mGrayLinePaint.setAntiAlias(true);

        mGrayPaint = new Paint();
        mGrayPaint.setStyle(Paint.Style.FILL);//设置实心
        mGrayPaint.setStrokeJoin(Paint.Join.ROUND);//设置连接处为圆角
        mGrayPaint.setColor(getResources().getColor(R.color.colorPrimary));
        mGrayPaint.setStrokeWidth(4);//设置画笔宽度
        mGrayPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows width, so a 1000 px wide view is 300 px tall.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = (int) (mWidth * 0.3);
        paint = new Paint();
        // Text size is width × 0.032 for the centred paint and width × 0.034 for the bold paint,
        // giving 32 and 34 px at a width of 1000.
        mTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.8));
        myTextPaint.setTextSize((float) (mWidth * 0.2 * 0.2 * 0.85));
        setMeasuredDimension(mWidth, mHeight);
    }

    public int getONUMODE() {
        return ONU_MODE;
    }

    /**
     * Uses postInvalidate, so it may be called from a non-UI thread.
     */
    public void setONUMode(int onuMode) {
        ONU_MODE = onuMode;
        postInvalidate();
    }

    /**
     * Uses invalidate, so it must be called on the UI thread.
     */
    public void setShowType(int type) {
        showType = type;
        invalidate();
    }

    public void setLineLeftOrRight(int position) {
        linePosition = position;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All three nodes sit on the line at 30% of the height; at 1000 × 300 the OLT is at (150,
        // 90), the splitter at (500, 90) and the ONU at (850, 90).
        float oltx = (float) (mWidth * 0.15);
        float olty = (float) (mHeight * 0.3);
        float peakx = (float) (mWidth * 0.5);
        float peaky = (float) (mHeight * 0.3);
        float onux = (float) (mWidth * 0.85);
        float onuy = (float) (mHeight * 0.3);
        if (showType == NO_CONNECT) {
            // Red marks the broken splitter-to-ONU segment; the colour is reset right after so
            // later lines and test-line dots use the primary colour.
            mLinePaint.setColor(Color.RED);
            canvas.drawLine(peakx, peaky, onux, onuy, mLinePaint);//往ONU点画线
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(oltx, olty, peakx, peaky, mLinePaint);//往左侧画线
            Bitmap bitmapFail = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fail);//失败图片
            Matrix matrix = new Matrix();
            matrix.postScale(0.15f, 0.15f);
            // Scales the decoded icon to 15% of its size, then centres it on the midpoint of the
            // right segment, (675, 90) in the 1000 × 300 example.
            bitmapFail = Bitmap.createBitmap(bitmapFail, 0, 0, bitmapFail.getWidth(), bitmapFail.getHeight(), matrix, true);
            int w = bitmapFail.getWidth();
            int h = bitmapFail.getHeight();
            canvas.drawBitmap(bitmapFail, onux / 2 + peakx / 2 - w / 2, onuy / 2 + peaky / 2 - h / 2, paint);
        } else if (showType == ONE_CONNECT) {
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(peakx, peaky, onux, onuy, mLinePaint);//往ONU点画线
            canvas.drawLine(oltx, olty, peakx, peaky, mLinePaint);//往左侧画线
            drawTestLine(canvas, LINE_RIGHT);
        } else if (showType == MUILT_CONNECT) {
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(oltx, olty, peakx, peaky, mLinePaint);//往左侧画线
            // Several ONUs are shown as three dashed lines at the centre line and 30 px above and
            // below it.
            canvas.drawLine(peakx, peaky, onux, onuy, mDottedLinePaint);//往右侧1画线
            canvas.drawLine(peakx, peaky - 30, onux, onuy - 30, mDottedLinePaint);//往右侧1画线
            drawTestLine(canvas, LINE_LEFT);
            Bitmap bitmapFail = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_more1);//更多图片
            Matrix matrix = new Matrix();
            matrix.postScale(0.2f, 0.2f);
            bitmapFail = Bitmap.createBitmap(bitmapFail, 0, 0, bitmapFail.getWidth(), bitmapFail.getHeight(), matrix, true);
            int w = bitmapFail.getWidth();
            int h = bitmapFail.getHeight();
            // The "more" icon is placed 20 px below the segment midpoint instead of centred on it,
            // so it sits between the middle and lower dashed lines.
            canvas.drawBitmap(bitmapFail, onux / 2 + peakx / 2 - w / 2, onuy / 2 + peaky / 2 + 20, paint);
            canvas.drawLine(peakx, peaky + 30, onux, onuy + 30, mDottedLinePaint);//往右侧2画线
        } else if (showType == MUILT_CONNECT_OFFLINE) {
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(oltx, olty, peakx, peaky, mLinePaint);//往左侧画线
            canvas.drawLine(peakx, peaky - 30, onux, onuy - 30, mDottedLinePaint);//往右侧1画线
            // The centre dashed line is drawn red to mark an offline ONU among several; the dashed
            // paint is restored at once because the lower dashed line drawn later must stay in the
            // primary colour.
            mDottedLinePaint.setColor(Color.RED);
            canvas.drawLine(peakx, peaky, onux, onuy, mDottedLinePaint);//往右侧2画线
            mDottedLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            drawTestLine(canvas, LINE_LEFT);
            Bitmap bitmapFail = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fail);//失败图片
            Matrix matrix = new Matrix();
            matrix.postScale(0.1f, 0.1f);
            bitmapFail = Bitmap.createBitmap(bitmapFail, 0, 0, bitmapFail.getWidth(), bitmapFail.getHeight(), matrix, true);
            int w = bitmapFail.getWidth();
            int h = bitmapFail.getHeight();
            canvas.drawBitmap(bitmapFail, onux / 2 + peakx / 2 - w / 2, onuy / 2 + peaky / 2 - h / 2, paint);

            Bitmap bitmapFail1 = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_more1);//更多图片
            Matrix matrix1 = new Matrix();
            matrix1.postScale(0.2f, 0.2f);
            bitmapFail1 = Bitmap.createBitmap(bitmapFail1, 0, 0, bitmapFail1.getWidth(), bitmapFail1.getHeight(), matrix1, true);
            int w1 = bitmapFail1.getWidth();
            int h1 = bitmapFail1.getHeight();
            canvas.drawBitmap(bitmapFail1, onux / 2 + peakx / 2 - w1 / 2, onuy / 2 + peaky / 2 + 20, paint);
            canvas.drawLine(peakx, peaky + 30, onux, onuy + 30, mDottedLinePaint);
        } else if (showType == DEFAULT) {
            mLinePaint.setColor(getResources().getColor(R.color.colorPrimary));
            canvas.drawLine(peakx, peaky, onux, onuy, mLinePaint);//往ONU点画线
            canvas.drawLine(oltx, olty, peakx, peaky, mLinePaint);//往左侧画线
        }

        Bitmap bitmapOLTIco = BitmapFactory.decodeResource(getResources(), R.drawable.ic_olt);//OLT图片
        int width = bitmapOLTIco.getWidth();
        int height = bitmapOLTIco.getHeight();
        // Each icon is drawn with its centre at its node point by subtracting half its width and
        // height.
        canvas.drawBitmap(bitmapOLTIco, oltx - width / 2, olty - height / 2, paint);

        if (ponId != null && !ponId.equals("")) {
            // The label column starts one OLT icon width left of the OLT centre; PonID is centred
            // 32 px below the icon, and the TX Power line is 40 px lower.
            drawText1(canvas, "PonID" + ":" + ponId, oltx - width, olty + height / 2 + 32);
        }

        if (txPower != null && !txPower.equals("")) {
            drawText1(canvas, "TX Power" + ":" + txPower + "dBm", oltx - width, olty + height / 2 + 32 + 8 + 32);
            // The measured TX Power width decides the frame width, with 5 px of padding on each
            // side.
            float v = myTextPaint.measureText("TX Power" + ":" + txPower + "dBm");
            RectF r1 = new RectF();
            r1.left = oltx - width - 5;
            r1.top = olty + height / 2 + 10;
            r1.right = oltx - width - 5 + v + 10;
            // The frame runs from 10 px to 176 px below the icon, which covers the PonID, TX Power
            // and class lines; it is only drawn when a TX power is set.
            r1.bottom = olty + height / 2 + 32 + 40 + 8 + 32 + 32;
            canvas.drawRoundRect(r1, 5, 5, mGrayLinePaint);
            if (classic != null) {
                // The class line sits 40 px below the TX Power line, so it is only drawn inside
                // the frame.
                drawText1(canvas, classic, oltx - width, olty + height / 2 + 32 + 40 + 8 + 32);
            }
        }
        Bitmap bitmapONUIco = null;
        if (ONU_MODE == ONU_OFF_LINE) {
            bitmapONUIco = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_off_line);//ONU离线图片
        } else if (ONU_MODE == ONU_ON_LINE) {
            bitmapONUIco = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_on_line);//ONU在线图片
        } else if (ONU_MODE == ONU_ROGUE) {
            bitmapONUIco = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onu_rogue);//流氓ONU图片
        }
        // Reads the size of whichever ONU icon the mode selected and centres it on the ONU point.
        int OnuWidth = bitmapONUIco.getWidth();
        int OnuHeight = bitmapONUIco.getHeight();
        canvas.drawBitmap(bitmapONUIco, onux - OnuWidth / 2, onuy - OnuHeight / 2, paint);

        Bitmap bitmapDividerIco = BitmapFactory.decodeResource(getResources(), R.drawable.ic_divider);//分束器图片，显示在中间
        int dividerWidth = bitmapDividerIco.getWidth();
        int dividerHeight = bitmapDividerIco.getHeight();
        canvas.drawBitmap(bitmapDividerIco, peakx - dividerWidth / 2, peaky - dividerHeight / 2, paint);

        // The decoded icons are released after drawing because onDraw decodes them again on every
        // pass; they must not be used after this point.
        bitmapOLTIco.recycle();
        bitmapDividerIco.recycle();
        bitmapONUIco.recycle();
    }

    public void setONURX(String onurx) {
        this.onurx = onurx;
    }

    public void setPonId(String ponId) {
        this.ponId = ponId;
    }

    /**
     * Maps class codes 0–4 to their labels; any other code leaves the previous label unchanged.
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
     * The raw value is in tenths with an offset of 30, so 25 becomes 2.5 − 30 = −27.5 and is
     * stored as "-27.5". Zero clears both the power and the class label, so a class set before a
     * zero power is lost.
     */
    public void setTxPower(int txPower) {
        if (txPower != 0) {
            this.txPower = String.format("%.1f", ((float) txPower / 10 - 30));
        } else {
            this.txPower = "";
            this.classic = "";
        }
    }

    /**
     * Draws a dot on the chosen segment and a vertical line from it down to the bottom edge; at a
     * width of 1000 the dot is at x 425 or 575 with radius 15.
     */
    private void drawTestLine(Canvas canvas, int location) {
        float lineLeftX = (float) (mWidth * 0.425);
        float lineLeftY = (float) (mHeight * 0.3);
        float lineRightX = (float) (mWidth * 0.575);
        float lineRightY = (float) (mHeight * 0.3);
        float radius = (float) (mWidth * 0.015);//圆点半径
        if (location == LINE_LEFT) {
            // Uses mLinePaint in whatever colour the caller left it, which is why onDraw restores
            // the primary colour before calling here.
            canvas.drawCircle(lineLeftX, lineLeftY, radius, mLinePaint);//画圆点
            canvas.drawLine(lineLeftX, lineLeftY, lineLeftX, mHeight, mLinePaint);//往下画测试线
        } else if (location == LINE_RIGHT) {
            canvas.drawCircle(lineRightX, lineRightY, radius, mLinePaint);//画圆点
            canvas.drawLine(lineRightX, lineRightY, lineRightX, mHeight, mLinePaint);//往下画测试线
        }
    }

    private void drawText(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Shifts y to the baseline that centres the glyph box on y: with ascent −30 and descent 8
        // the baseline is y + 19 − 8 = y + 11.
        float baseline = y + (fm.descent - fm.ascent) / 2 - fm.descent;
        canvas.drawText(text, x, baseline, mTextPaint);
    }

    /**
     * Same vertical centring as drawText, but with the bold left-aligned paint, so x is the left
     * edge of the text.
     */
    private void drawText1(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fm = myTextPaint.getFontMetrics();
        float baseline = y + (fm.descent - fm.ascent) / 2 - fm.descent;
        canvas.drawText(text, x, baseline, myTextPaint);
    }
}
