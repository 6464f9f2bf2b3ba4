/*
 * Extends the chart library's line renderer to draw extra marks after the normal values: numbered
 * green flags at given data points, and two vertical reference lines, A in blue and B in red, each
 * labelled with its x and y rounded to two decimals. Each pass first reads the y range visible in
 * the content area, which sets how tall the reference lines are. A pending touch position, set
 * through updateALine or updateBLine, is turned into a chart x value, mapped to an index in
 * dataSet and snapped to that sample. The snapped sample replaces the stored line and is reported,
 * with the other line, to the registered callback. Without a pending touch, the stored line is
 * drawn as it is.
 */
package com.brarero.foh_100.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.brarero.foh_100.mvp.otdr.OTDRUtil;

import java.util.ArrayList;
import java.util.List;

public class MyLineChartRenderer extends LineChartRenderer {

    int mWidth;
    /**
     * Flag geometry in pixels: a stem of vLength down, then hLength right, ending at a box 2*rect
     * wide and 2*rect tall, with the label offset by textX and textY inside it.
     */
    float hLength = Utils.convertDpToPixel(15);
    float vLength = Utils.convertDpToPixel(10);
    float rect = Utils.convertDpToPixel(8);
    float textX = Utils.convertDpToPixel(2);
    float textY = Utils.convertDpToPixel(3);
    boolean isShowHLPoint = true;
    float textSize = 10;
    /**
     * aLine and bLine hold chart values as {x, y}, while touchALine and touchBLine hold pending
     * touch pixels that are used once and then cleared.
     */
    private Float[] aLine = null;
    Float[] bLine = null;
    private Float[] touchALine = null;
    private Float[] touchBLine = null;
    /**
     * Refreshed at the start of each drawValues pass, so the line-drawing helpers must only run
     * after that refresh.
     */
    float yMin;
    float yMax;

    /**
     * dataList gives the flag positions; dataSet is the sample list that a touched x is snapped to
     * by index.
     */
    private List<Float[]> dataList = new ArrayList<>();
    private List<Float[]> dataSet = new ArrayList<>();
    private LineDataCallBack mLineDataCallBack;

    public MyLineChartRenderer(LineDataProvider chart, ChartAnimator animator,
                               ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
    public void setPoint(List<Float[]> dataList) {
        // A null list turns the flags off, since drawValues skips a null dataList.
        this.dataList = dataList;
    }

    public void setALine(Float[] aLine) {
        this.aLine = aLine;
    }

    public void setBLine(Float[] bLine) {
        this.bLine = bLine;
    }


    public void setDataSet(List<Float[]> dataSet) {
        this.dataSet = dataSet;
    }

    public void updateALine(Float[] aLine) {
        // Only stores the pixel position; it is turned into a sample and into aLine on the next
        // drawValues pass.
        this.touchALine = aLine;
    }

    public void updateBLine(Float[] bLine) {
        this.touchBLine = bLine;
    }

    @Override
    public void drawValues(Canvas c) {
        super.drawValues(c);
        if (isShowHLPoint)
        {
            LineData lineData = mChart.getLineData();
            LineDataSet set = (LineDataSet) lineData.getDataSetByIndex(0);
            LineChart chart= ((LineChart) mChart);
            ViewPortHandler viewport = chart.getViewPortHandler();
            // The top-left content corner gives the highest visible y, and the bottom-right corner
            // below gives the lowest.
            MPPointD touchPoint = chart.getValuesByTouchPoint(viewport.contentLeft(),viewport.contentTop(),YAxis.AxisDependency.LEFT);
            MPPointD touchLeftBottom = chart.getValuesByTouchPoint(viewport.contentRight(),viewport.contentBottom(),YAxis.AxisDependency.LEFT);
            yMin = (float) touchLeftBottom.y;
            yMax = (float) touchPoint.y;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(Utils.convertDpToPixel(textSize));

            if (dataList != null) {
                // num is increased before each call, so flags are labelled from #1.
                int num = 0;
                for (Float[] data : dataList) {
                    num++;
                    drawLowPoint(data, num, trans, paint, c);
                }
            }
            // A pending touch takes priority over the stored line, and the stored line is drawn
            // only when there is no touch.
            if (touchALine != null) {
                paint.setColor(Color.parseColor("#1E90FF"));
                updateToALine(touchALine, trans, paint, c);
                // Fires after the snap, so it reports the updated aLine; a touch out of range is
                // dropped and reports the old value once.
                if (mLineDataCallBack != null) mLineDataCallBack.onData(aLine,bLine);
            }else if (aLine != null) {
                paint.setColor(Color.parseColor("#1E90FF"));
                drawALine(aLine, trans, paint, c);
            }
            if (touchBLine != null) {
                paint.setColor(Color.RED);
                updateToBLine(touchBLine, trans, paint, c);
                if (mLineDataCallBack != null) mLineDataCallBack.onData(aLine,bLine);
            }else if (bLine != null) {
                paint.setColor(Color.RED);
                drawBLine(bLine, trans, paint, c);
            }
        }
    }

    private void drawLowPoint(Float[] data, int i,Transformer trans, Paint paint, Canvas canvas) {
        MPPointD po = trans.getPixelForValues(data[0], data[1]);

        float x = (float) po.x;
        float y = (float) po.y;

        paint.setColor(Color.parseColor("#1ab546"));
        paint.setStrokeWidth(2f);
        canvas.drawLine(x, y, x, y+vLength, paint);
        canvas.drawLine(x, y+vLength, x+hLength, y+vLength, paint);
        // The box spans vLength ± rect vertically, so the horizontal stem meets its left edge at
        // mid-height; with rect at 8 dp the box is 16 dp square.
        canvas.drawRect(new Rect((int)(x+hLength),(int)(y+vLength-rect),(int)(x+hLength+rect*2),(int)(y+vLength+rect)),paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("#"+i,x+hLength+textX,y+vLength+textY,paint);
    }

    /**
     * 绘制A基准线
     */
    private void drawALine(Float[] aLine, Transformer trans, Paint paint, Canvas c) {
        MPPointD pointD = trans.getPixelForValues(aLine[0], aLine[1]);
        // Only the x of start is used for the label, shifted 2 x units to the right of the line;
        // its y puts the line's foot at the bottom of the visible range.
        MPPointD start = trans.getPixelForValues(aLine[0]+2, yMin);
        // The line stops 5% below the top of the visible range: with yMin 0 and yMax 40 it ends at
        // y 38.
        MPPointD end = trans.getPixelForValues(aLine[0], yMax-(yMax-yMin)*0.05f);
        final float lineX = (float) pointD.x;
        paint.setStrokeWidth(3f);
        c.drawLine(lineX, (float) start.y, lineX, (float) end.y, paint);
        c.drawText(formatNumber(aLine[0])+"m,"+formatNumber(aLine[1])+"db", (float) start.x, (float) end.y, paint);
    }

    private void updateToALine(Float[] aLine, Transformer trans, Paint paint, Canvas c) {
        MPPointD pointD = trans.getValuesByTouchPoint(aLine[0],aLine[1]);
        // The touched x is divided by the value from OTDRUtil.getDSP, truncated, and offset by 4;
        // if that value were 2.0 and x were 9.0, num would be (int) 4.5 + 4 = 8.
        int num = (int) (pointD.x / OTDRUtil.getDSP(299792485L, 14685L, 400L)) + 4;
        Float[] aLine1 = new Float[2];
        // An out-of-range index leaves aLine unchanged and draws no A line on this pass.
        touchALine = null;
        if (dataSet.size()>num && num >=0) {
            aLine1[0] = dataSet.get(num)[0];
            aLine1[1] = dataSet.get(num)[1];
            this.aLine = aLine1;
            drawALine(aLine1, trans, paint, c);
        }
    }

    /**
     * 绘制B基准线
     */
    private void drawBLine(Float[] bLine, Transformer trans, Paint paint, Canvas c) {
        MPPointD pointD = trans.getPixelForValues(bLine[0], bLine[1]);
        MPPointD start = trans.getPixelForValues(bLine[0]+2, yMin);
        // The factor 0 lets B reach the very top of the visible range while A stops 5% lower, so
        // their labels sit at different heights.
        MPPointD end = trans.getPixelForValues(bLine[0], yMax-(yMax-yMin)*0f);
        final float lineX = (float) pointD.x;
        paint.setStrokeWidth(3f);
        c.drawLine(lineX, (float) start.y, lineX, (float) end.y, paint);
        c.drawText(formatNumber(bLine[0])+"m,"+formatNumber(bLine[1])+"db", (float) start.x , (float) end.y, paint);
    }

    private void updateToBLine(Float[] bLine, Transformer trans, Paint paint, Canvas c) {
        MPPointD pointD = trans.getValuesByTouchPoint(bLine[0],bLine[1]);
        int num = (int) (pointD.x / OTDRUtil.getDSP(299792485L, 14685L, 400L)) + 4;
        Float[] bLine1 = new Float[2];
        // Cleared before the range check, so a touch outside dataSet is dropped, and bLine keeps
        // its old value and is not drawn on this pass.
        touchBLine = null;
        if (dataSet.size()>num && num >=0) {
            bLine1[0] = dataSet.get(num)[0];
            bLine1[1] = dataSet.get(num)[1];
            this.bLine = bLine1;
            drawBLine(bLine1, trans, paint, c);
        }
    }

    private float formatNumber(float num) {
        // Rounds to two decimals: 12.345 gives Math.round(1234.5) = 1235, then 12.35.
        return Math.round(num * 100) / 100f;
    }

    public void setLineDataCallBack(LineDataCallBack mLineDataCallBack) {
        this.mLineDataCallBack = mLineDataCallBack;
    }

    /**
     * Receives the current aLine and bLine, and either one can be null if it was never set or
     * snapped.
     */
    public interface LineDataCallBack {
        void onData(Float[] aLine,Float[] bLine);
    }
}
