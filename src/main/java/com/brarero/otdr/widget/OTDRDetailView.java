/*
 * Shows one OTDR trace as a line chart with a table of its events, summary figures and a
 * simplified event strip, fed either by a device measurement reply through setOtdrData or by a
 * parsed SOR file through setSorData. Both setters turn the samples into chart points, classify
 * each event as S, E, F or G, place a labelled marker per event and hand the rows to setTableData.
 * setTableData refills tempList with a header row at index 0 followed by the events, grades each
 * row against eyeParamsModel, sets the overall PASS/FAIL text, feeds the non-G events to the
 * simple chart and reinstalls the list's click handler. Selection from the list or the simple
 * chart ends in setOTDRDetail, which reads tempList and myEventsArray, so both must describe the
 * same events in the same order. The A/B cursor readout is driven separately by the chart
 * renderer's callback.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.brarero.otdr.R;
import com.brarero.otdr.R2;
import com.brarero.foh_100.widget.MyLineChartRenderer;
import com.brarero.otdr.adapter.OTDREventAdapter;
import com.brarero.otdr.model.OTDREvents;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.utils.OTDRUtil;
import com.brarero.otdr.utils.SORFileUtils;
import com.brarero.sdk.bluetooth.model.OTDREntry;
import com.brarero.sdk.service.command.reply.NewOtdrCalulationResultDataReply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OTDRDetailView extends LinearLayout{

    @BindView(R2.id.mLineChart)
    MyLineChart mLineChart;
    /**
     * Cursor positions delivered by the renderer callback; updateLine reads index 0 as a distance
     * it shows in km or m and index 1 as a level it shows in dB, and does nothing until both
     * arrays have arrived.
     */
    Float[] ALine,BLine;

    @BindView(R2.id.tv_distance)
    TextView tvDistance;
    @BindView(R2.id.tv_range)
    TextView tvRange;
    @BindView(R2.id.tv_tloss)
    TextView tvTloss;
    @BindView(R2.id.tv_wavelength)
    TextView tvWavelength;
    @BindView(R2.id.tv_pulseWidth)
    TextView tvPulseWidth;
    @BindView(R2.id.tv_event)
    TextView tvEvent;
    @BindView(R2.id.tv_distance_total)
    TextView tv_distance_total;
    @BindView(R2.id.tv_tloss_total)
    TextView tv_tloss_total;

    @BindView(R2.id.tv_ab_dis)
    TextView tvAbDistance;
    @BindView(R2.id.tv_ab_loss)
    TextView tvAbLoss;
    @BindView(R2.id.tv_ab_atten)
    TextView tvAbAtten;

    @BindView(R2.id.lv_list)
    ListView lvList;

    /**
     * One entry per event, in the same order as tempList rows 1 onward; setOTDRDetail reads its
     * code to pick the event icon, so it must be rebuilt whenever the table is.
     */
    List<SORFileUtils.Event> myEventsArray=new ArrayList<>();


    @BindView(R2.id.tv_end_distance)
    TextView tvEndDistance;
    @BindView(R2.id.tv_end_Tloss)
    TextView tvEndTloss;
    @BindView(R2.id.tv_end_events)
    TextView tvEndEvents;
    @BindView(R2.id.tv_state)
    TextView tvState;

    @BindView(R2.id.llResult)
    LinearLayout llResult;
    @BindView(R2.id.btnCheck)
    Button btnCheck;
    @BindView(R2.id.llHead)
    LinearLayout llHead;
    @BindView(R2.id.llDetail)
    LinearLayout llDetail;
    @BindView(R2.id.ll_result_total)
    LinearLayout ll_result_total;

    @BindView(R2.id.osv_view)
    OtdrSimpleChartView osvView;
    @BindView(R2.id.osd_view)
    OtdrSimpleDetailView osdView;

    @BindView(R2.id.iv_next)
    ReplaceSelectorImageView ivNext;
    @BindView(R2.id.iv_per)
    ReplaceSelectorImageView ivPer;

    /**
     * Thresholds used by setTableData to grade rows and by the detail view; both data setters
     * assign it before calling setTableData so grading uses the current model.
     */
    OTDRLightEyeParamsModel eyeParamsModel;

    /**
     * Row 0 is always the header built in setTableData and rows 1 onward are the events in trace
     * order; the adapter is created over this same list object, so it is refilled in place and
     * never replaced.
     */
    List<OTDREvents> tempList =new ArrayList<>();
    /**
     * Created lazily by the first setTableData call, which initView makes, so it exists before any
     * data setter or click handler runs.
     */
    OTDREventAdapter adapter;
    Context context;

    @BindView(R2.id.tv_distance_unit)
    TextView tvDistanceUnit;

    @BindView(R2.id.tv_wavelength1)
    TextView tvWavelength1;

    /**
     * Each constructor stores the context before initView, because initView inflates the layout
     * and builds the header strings from it.
     */
    public OTDRDetailView(Context context){
        super(context);
        this.context=context;
        initView();
    }

    public OTDRDetailView(Context context, AttributeSet set){
        super(context, set);
        this.context=context;
        initView();
    }
    public OTDRDetailView(Context context, AttributeSet set, int defStyle){
        super(context, set, defStyle);
        this.context=context;
        initView();
    }

    private void initView(){

        // Inflating with a null parent ignores the layout root's layout_ attributes; the view is
        // attached with addView instead.
        View view= LayoutInflater.from(context).inflate(R.layout.module_otdr_chart,null);
        // Must run before any bound field is touched; everything below in initView uses the bound
        // views.
        ButterKnife.bind(this,view);
        addView(view);
        // An empty Description hides the chart's default description text.
        Description description =new Description();
        description.setText("");
        mLineChart.setDescription(description);
        mLineChart.setBackgroundColor(Color.parseColor("#0A142B"));
        mLineChart.getLegend().setEnabled(false);
        mLineChart.setDrawBorders(true);
        mLineChart.setBorderWidth(1);
        mLineChart.setBorderColor(Color.parseColor("#999999"));


        XAxis xAxis =mLineChart.getXAxis();
        xAxis.setLabelCount(10);
        xAxis.enableGridDashedLine(10f,10f,0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#FBF83A"));


        YAxis yAxisR = mLineChart.getAxisRight();
        yAxisR.setEnabled(false);
        yAxisR.setDrawLabels(false);
        yAxisR.setDrawGridLines(false);
        yAxisR.enableGridDashedLine(10f,10f,0f);

        YAxis yAxisL = mLineChart.getAxisLeft();
        yAxisL.enableGridDashedLine(10f,10f,0f);
        // The left axis is pinned to 0–40 with 8 labels, so trace levels outside that range fall
        // off the visible area.
        yAxisL.setAxisMaximum(40);
        yAxisL.setTextColor(Color.parseColor("#FBF83A"));
        yAxisL.setLabelCount(8);
        mLineChart.getAxisLeft().setAxisMinimum(0f);


        // Builds the header-only table and creates the adapter before any data exists; with null
        // data the simple-chart progress step is skipped and the click handler captures an end
        // distance of 0 until the next call.
        setTableData(null,0f);
        // Gives the chart an empty LineData so it has a data object to draw before the first trace
        // arrives.
        List<Entry> entries=new ArrayList<>();
        LineDataSet set = new LineDataSet(entries, "OTDR");
        set.setDrawCircles(false);
        LineData data = new LineData(set);
        mLineChart.setData(data);
        mLineChart.invalidate();

        // The renderer reports both cursor lines whenever they change; they are stored and the A/B
        // distance and loss texts are refreshed.
        mLineChart.setLineDataCallBack(new MyLineChartRenderer.LineDataCallBack() {
            @Override
            public void onData(Float[] ALine, Float[] BLine) {
                OTDRDetailView.this.ALine=ALine;
                OTDRDetailView.this.BLine=BLine;
                updateLine();
            }
        });

        // Previous and next only move the simple chart's selection; the table follows through the
        // SelectCallBack below.
        ivPer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                osvView.preEvent();
            }
        });
        ivNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                osvView.nextEvent();
            }
        });

        osvView.setSelectCallBack(new OtdrSimpleChartView.SelectCallBack() {
            @Override
            public void selected(int pos) {
                for (OTDREvents event:tempList){
                    event.isSelected=false;
                }
                // pos comes from the simple chart as a zero-based index among the non-G events, and
                // -1 means no selection. tempList has the header at 0, so the matching row is that
                // event's row, and setOTDRDetail(0) clears the detail panel.
                int row=0;
                // Example with rows [header, S, G, F, E] and pos 1: row 1 (S) makes n 0, row 2 (G)
                // is skipped, row 3 (F) makes n 1, so row becomes 3 and the loop stops because n
                // is no longer below pos.
                for (int i=1,n=-1;i<tempList.size()&&n<pos;i++){
                    if (!tempList.get(i).type.equals("G")&&++n==pos) row=i;
                }
                // Selection is cleared on every row first so only one row is ever marked; with row
                // 0 nothing is marked and setOTDRDetail(0) clears the detail panel.
                if (row>0) tempList.get(row).isSelected=true;
                setOTDRDetail(row);
                adapter.notifyDataSetChanged();
            }
        });
        osvView.setPointClickCallBack(new OtdrSimpleChartView.PointClickCallBack() {
            @Override
            public void click(int pos) {
                // The click position is not used; the swap from the simple chart to the detail
                // panel happens 300 ms later on the thread that created the Handler.
                new Handler().postDelayed(() -> {
                    osvView.setVisibility(GONE);
                    osdView.setVisibility(VISIBLE);
                },300);
            }
        });
        // Tapping the detail panel returns to the simple chart only when the chart is currently
        // hidden.
        osdView.setOnClickCallBack(new OtdrSimpleDetailView.OnClickCallBack() {
            @Override
            public void onClick(View view) {
                if (osvView.getVisibility()==GONE){
                    osvView.setVisibility(VISIBLE);
                    osdView.setVisibility(GONE);
                }
            }
        });
        // The check button toggles between the simple chart and the detail panel, keeping exactly
        // one of them visible.
        btnCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (osvView.getVisibility()==VISIBLE){
                    osvView.setVisibility(GONE);
                    osdView.setVisibility(VISIBLE);
                }else {
                    osvView.setVisibility(VISIBLE);
                    osdView.setVisibility(GONE);
                }
            }
        });

    }

    /**
     * True whenever the chart is GONE or INVISIBLE, which is what both setSimpleModel(0) and
     * switchSimpleOrTotal(0) leave behind.
     */
    public boolean getSimpleModel(){
        return mLineChart.getVisibility()!=VISIBLE;
    }

    /**
     * Mode 0 shows only the result panel; any other value restores the chart, header and detail,
     * and hides the result panel with INVISIBLE so it still takes up space.
     */
    public void setSimpleModel(int mode){
        switch (mode){
            case 0:
                mLineChart.setVisibility(GONE);
                llResult.setVisibility(VISIBLE);
                llHead.setVisibility(GONE);
                llDetail.setVisibility(GONE);
                break;
            default:
                mLineChart.setVisibility(VISIBLE);
                llResult.setVisibility(INVISIBLE);
                llHead.setVisibility(VISIBLE);
                llDetail.setVisibility(VISIBLE);
                break;
        }
    }
    /**
     * Mode 0 swaps the chart for the totals panel but leaves the header and detail visibility
     * untouched; any other mode turns the chart, header and detail back on.
     */
    public void switchSimpleOrTotal(int mode){
        switch (mode){
            case 0:
                mLineChart.setVisibility(GONE);
                ll_result_total.setVisibility(VISIBLE);
                break;
            default:
                mLineChart.setVisibility(VISIBLE);
                ll_result_total.setVisibility(INVISIBLE);
                llHead.setVisibility(VISIBLE);
                llDetail.setVisibility(VISIBLE);
                break;
        }
    }
    public void setLineState(final int state){
        mLineChart.setLineFlag(state);
    }

    public int getEventListVisiable(){
        return lvList.getVisibility();
    }
    /**
     * Takes a View visibility constant such as VISIBLE or GONE, which is what getEventListVisiable
     * returns.
     */
    public void setEventListVisiable(int visibility){
        lvList.setVisibility(visibility);
    }

    /**
     * Empties the trace, the event markers and the table. Passing an empty list rather than null
     * still skips the simple-chart progress step, and the summary TextViews keep their previous
     * values.
     */
    public void clearChartData(){

        List<Entry> entries=new ArrayList<>();
        LineDataSet set = new LineDataSet(entries, "OTDR");
        set.setDrawCircles(false);
        LineData data = new LineData(set);
        mLineChart.setData(data);
        mLineChart.setPoint(new ArrayList<>());
        mLineChart.invalidate();
        setTableData(new ArrayList<>(),0f);
    }

    private void updateLine(){
        if (ALine==null||BLine==null) return;
        // Example: A at 0.5 and B at 2.0 gives 1500 m, above 1000, so the text is "1.5Km"; B at
        // 0.8 gives 300 m and shows "300.0m", because getFloat returns a float.
        float distance=(BLine[0]*1000-ALine[0]*1000);
        if (Math.abs(distance)>1000){
            tvAbDistance.setText(getFloat(BLine[0]-ALine[0])+"Km");
        }else {
            tvAbDistance.setText(getFloat(BLine[0]*1000-ALine[0]*1000)+"m");
        }
        // The loss is the plain difference of the two cursor levels, rounded to two decimals by
        // getFloat; it is negative when B sits below A.
        tvAbLoss.setText(getFloat(BLine[1]-ALine[1])+"dB");
        tvAbAtten.setText("---");
    }

    /**
     * Returns quietly on a null reply; data is iterated without a check, so it must not be null.
     * The selection and detail panel are reset first so no stale selection points into the new
     * rows.
     */
    public void setOtdrData(List<OTDREntry> data, NewOtdrCalulationResultDataReply otdrData, OTDRLightEyeParamsModel eyeParamsModel){
        if (otdrData==null) return;
        this.eyeParamsModel=eyeParamsModel;
        osvView.setSelectByIndex(-1);
        osdView.clearState();
        List<Float[]> points=new ArrayList<>();
        List<Entry> entries=new ArrayList<>();

        for(OTDREntry entry : data){
            Float[] p={entry.getX(),entry.getY()};
            points.add(p);
            entries.add(new Entry(p[0],p[1]));

        }

        final float[] totalLoss = otdrData.Total_Loss;
        // Trace length is the sample count times the per-sample spacing from getDSP, and the range
        // text treats it as metres. Example: 640 gives round(6.4) = 6, shown as "0.6Km"; 12480
        // gives round(12.48) = 12, shown as "12Km".
        float length = points.size()*OTDRUtil.getDSP(299792458,(int)(otdrData.Index_N*10000),(int)otdrData.Sample_freaq);
        if (length/1000 < 1){
            int i = Math.round(length/100);
            tvRange.setText((i/10.0f)+"Km");
        }else {
            tvRange.setText(Math.round(length/1000)+"Km");
        }

        tvWavelength.setText((int)otdrData.wavelength+" nm");
        tvWavelength1.setText(""+(int)otdrData.wavelength);
        // Widths of 1000 or more are divided by 1000 and shown in us; smaller widths are truncated
        // to an int and shown in ns.
        if(otdrData.pulseWidth >= 1000){
            tvPulseWidth.setText(otdrData.pulseWidth / 1000 +" us");
        }else {
            tvPulseWidth.setText((int)otdrData.pulseWidth+" ns");
        }
        // The custom chart gets the raw point list as well as the LineData built below; both are
        // set on every call.
        mLineChart.setData(points);
        LineDataSet set = new LineDataSet(entries, "");
        set.setDrawCircles(false);
        set.setColor(Color.GREEN);
        set.setDrawValues(false);
        set.setLineWidth(0.8f);
        set.setHighLightColor(Color.RED);
        set.setDrawHighlightIndicators(false);
        LineData lineData = new LineData(set);
        mLineChart.setData(lineData);
        // Passes the index scaled by 10000 and then by 1000, and the sample frequency truncated to
        // int.
        mLineChart.setParams(otdrData.Index_N*10000*1000,(int)otdrData.Sample_freaq);
        List<OTDREvents> eventlist=new ArrayList<>();
        List<Float[]> pointlist=new ArrayList<>();
        boolean hasSt=false;
        // One marker label per event, filled with the event's type letter and handed to
        // setEventArray with the markers.
        String[] texts=new String[otdrData.Valid_Num];
        // event type codes: 83='S', 69='E', 70='F', 71='G'
        for (int i=0;i<otdrData.Valid_Num;i++){
            if(otdrData.Event_type[i]==83){
                hasSt=true;
                break;
            }
        }
        boolean isEndPoint=false;
        int eventCount=0;
        for(int i=0;i <otdrData.Valid_Num;i++){
            // An event index past the end of the trace aborts the whole call, so the table, counts
            // and markers are left as they were; every Event_Array value must be below the sample
            // count.
            if(otdrData.Event_Array[i]>=entries.size()){
                return;
            }
            String id=(i+1)+"";
            String type="";
            // An S event resets the end texts to zero, keeps distance 0 and puts its marker at the
            // first sample.
            if(otdrData.Event_type[i]==83){
                tvEndDistance.setText("0.0Km");
                tvEndTloss.setText("0.0dB");
                type="S";
                eventCount+=1;
            } else {
                if(otdrData.Event_type[i]==69){
                    type = "E";
                    eventCount+=1;
                    isEndPoint=true;
                } else if(otdrData.Event_type[i]==70){
                    if(hasSt && !isEndPoint){
                        type = "F";
                        eventCount+=1;
                    }else
                        type = "G";
                }
                else if (otdrData.Event_type[i]==71){
                    type = "G";
                }
            }
            float distance=0;
            if (otdrData.Event_type[i]!=83) {
                try {
                    // The event's distance is the x value of the sample it points at; on any
                    // exception the last sample's x is used instead.
                    distance = entries.get( otdrData.Event_Array[i]).getX();

                }catch (Exception ex){
                    ex.printStackTrace();
                    distance=entries.get(entries.size()-1).getX();
                }
            }
            // A zero distance is shown as "0"; any other is rounded to three decimals by
            // getFloat1.
            String distances=distance!=0?(""+getFloat1(distance)):"0";
            String Loss=otdrData.Event_Loss[i]+"";
            String k=otdrData.Line_k[i]+"";
            // The reflectance is stored with its sign flipped and zero is written as "0.0";
            // setTableData multiplies by -1 again before grading.
            String Relfect=otdrData.Event_Hight[i]==0?"0.0":""+otdrData.Event_Hight[i]/-1;
            // TLoss is the cumulative loss at this event, rounded to two decimals.
            String TLoss;
            if(i==otdrData.Valid_Num-1){
                TLoss = ""+getFloat(totalLoss[i]);
            }else {
                TLoss = ""+getFloat(totalLoss[i]);
            }
            // Only E events fill the end and total fields; if several E events exist, the last
            // one's values remain.
            if(type.contains("E")){
                tvEndTloss.setText(TLoss+"dB");
                tvTloss.setText(""+TLoss);
                tvEndDistance.setText(getFloat1(distance)+"Km");
                tvDistance.setText(""+getFloat1(distance));
                tv_distance_total.setText(getFloat1(distance)+"Km");
                tv_tloss_total.setText(TLoss+"dB");
            }

            OTDREvents events=new OTDREvents(id,type,distances,Loss,k,Relfect,TLoss);
            events.relflectType=otdrData.Reflect_Type[i];
            eventlist.add(events);
            // S markers sit on sample 0; every other marker sits on the sample its Event_Array
            // entry points at.
            int pos=0;
            if (otdrData.Event_type[i]!=83)   pos=otdrData.Event_Array[i];

            pointlist.add(new Float[]{entries.get(pos).getX(),
                    entries.get(pos).getY()});
            texts[i]=type;
        }
        // Rebuilt from Reflect_Type as decimal strings, for example 2 becomes "2", which
        // setOTDRDetail parses back by taking the leading digits.
        myEventsArray.clear();
        for (int i=0;i<otdrData.Reflect_Type.length;i++){
            SORFileUtils.Event e=new SORFileUtils.Event();
            e.code=otdrData.Reflect_Type[i]+"";
            myEventsArray.add(e);
        }
        // The count includes S, E and the F events that were kept; G events are never counted.
        tvEndEvents.setText(eventCount+"");
        tvEvent.setText(eventCount+"");
        // The end distance is the same length as the range computation, divided by 1000; it is
        // captured by the list click handler for zooming.
        setTableData(eventlist, points.size()*OTDRUtil.getDSP(299792458,(int)(otdrData.Index_N*10000),(int)otdrData.Sample_freaq)/1000);
        mLineChart.setEventArray(texts);
        mLineChart.setPoint(pointlist);
    }

    /**
     * Same flow as setOtdrData, but samples, events and distances come from the parsed SOR
     * structures and trace 0 is the only one read.
     */
    public void setSorData(SORFileUtils.CSorFileBase base,OTDRLightEyeParamsModel eyeParamsModel){
        if (base==null) return;
        this.eyeParamsModel=eyeParamsModel;
        osvView.setSelectByIndex(-1);
        osdView.clearState();
        List<Float[]> points=new ArrayList<>();
        List<Entry> entries=new ArrayList<>();

        int i=0;
        for(int yu : base.dataPoints.vAllData.get(0).vPoint){
            // x is the sample index times getDSP's spacing; y is (65536 - raw) / 1000, so a raw
            // value of 60536 plots at 5.0. The frequency argument uses integer division.
            Float[] p={OTDRUtil.getDSP(299792458,base.fixedParas.groupIndex/10, 100000000/(base.fixedParas.vDataSpacing[0]*2))*i,(65536-yu)/1000.f};
            points.add(p);
            entries.add(new Entry(p[0],p[1]));
            i++;
        }

        final float[] totalLoss = OTDRUtil.getTLoss(base);

        tvRange.setText(base.fixedParas.ARDistance+" "+base.fixedParas.distanceUnit);
        // The stored wavelength is divided by 10 with integer division, so a stored 15500 shows
        // "1550 nm".
        tvWavelength.setText((base.fixedParas.actualWavelength/10)+" nm");
        tvWavelength1.setText(""+base.fixedParas.actualWavelength/10);
        if(base.fixedParas.vPulseWidth[0] >= 1000){
            tvPulseWidth.setText(base.fixedParas.vPulseWidth[0] / 1000 +" us");
        }else {
            tvPulseWidth.setText(base.fixedParas.vPulseWidth[0]+" ns");
        }
        mLineChart.setData(points);
        LineDataSet set = new LineDataSet(entries, "");
        set.setDrawCircles(false);
        set.setColor(Color.GREEN);
        set.setDrawValues(false);
        set.setLineWidth(0.8f);
        set.setHighLightColor(Color.RED);
        set.setDrawHighlightIndicators(false);
        LineData lineData = new LineData(set);
        mLineChart.setData(lineData);
        mLineChart.setParams(base.fixedParas.groupIndex/10,100000000/(base.fixedParas.vDataSpacing[0]*2));
        List<OTDREvents> eventlist=new ArrayList<>();
        List<Float[]> pointlist=new ArrayList<>();
        boolean hasSt=false;
        String[] texts=new String[base.keyEvent.keyEventNum];
        for (i=0;i<base.keyEvent.keyEventNum;i++){
            if(base.keyEvent.vEvent.get(i).code.contains("E")){
                hasSt=true;
                break;
            }
        }
        boolean isEndPoint=false;
        int eventCount=0;
        // Type tests run on the whole code string in a fixed order (S, then E, then F, then G), so
        // a code containing both S and E is treated as S.
        for(i=0;i <base.keyEvent.keyEventNum;i++){
            String id=(i+1)+"";
            String type="";
            if(base.keyEvent.vEvent.get(i).code.contains("S")){
                tvEndDistance.setText("0.0Km");
                tvEndTloss.setText("0.0dB");
                type="S";
                eventCount+=1;
            } else {
                if(base.keyEvent.vEvent.get(i).code.contains("E")){
                    type = "E";
                    eventCount+=1;
                    isEndPoint=true;
                } else if(base.keyEvent.vEvent.get(i).code.contains("F")){
                    if(hasSt && !isEndPoint){
                        type = "F";
                        eventCount+=1;
                    }else
                        type = "G";
                }
                else if (base.keyEvent.vEvent.get(i).code.contains("G")){
                    type = "G";
                }
            }
            float distance=0;
            if (!base.keyEvent.vEvent.get(i).code.contains("S")) {
                // The distance is measured from event 0's propagation time, not from the S event.
                // Example: a time difference of 100000 with groupIndex 14680 gives 100000 ×
                // 299.79245 / 1468 ≈ 20422, then 20.422 after the division by 1000.
                distance = (base.keyEvent.vEvent.get(i).propagationTime-base.keyEvent.vEvent.get(0).propagationTime) * 299.79245f / (base.fixedParas.groupIndex/10f);
            }

            distance/=1000f;

            String distances=(""+getFloat1(distance));
            // Loss, attenuation and reflectance are stored in thousandths, so an eventLoss of 350
            // becomes 0.35; reflectance is also negated, as in setOtdrData.
            float fLoss=base.keyEvent.vEvent.get(i).eventLoss/1000f;
            String Loss=(fLoss)+"";
            String k=base.keyEvent.vEvent.get(i).attenCoefficent/1000f+"";
            String Relfect=base.keyEvent.vEvent.get(i).reflectance==0?"0.0":""+(base.keyEvent.vEvent.get(i).reflectance/-1000f);
            String TLoss = ""+getFloat(totalLoss[i]);

            if(type.contains("E")){
                tvEndTloss.setText(TLoss+"dB");
                tvTloss.setText(""+TLoss);
                tvEndDistance.setText(getFloat1(distance)+"Km");
                tvDistance.setText(""+getFloat1(distance));
            }

            OTDREvents events=new OTDREvents(id,type,distances,Loss,k,Relfect,TLoss);
            // The first character of the code must be a decimal digit, or Integer.valueOf throws
            // NumberFormatException and the rest of the load stops.
            events.relflectType= Integer.valueOf(String.valueOf(base.keyEvent.vEvent.get(i).code.charAt(0)));
            eventlist.add(events);
            int pos=0;
            if (!base.keyEvent.vEvent.get(i).code.contains("S"))
                pos=Math.min((int)(base.keyEvent.vEvent.get(i).propagationTime *10000.0f / base.fixedParas.vDataSpacing[0])+1,entries.size()-1);

            pointlist.add(new Float[]{entries.get(pos).getX(),
                    entries.get(pos).getY()});
            texts[i]=type;
        }
        // The file's event list becomes the source of codes for setOTDRDetail, so its order must
        // match the table rows.
        myEventsArray=base.keyEvent.vEvent;
        tvEndEvents.setText(eventCount+"");
        tvEvent.setText(eventCount+"");
        setTableData(eventlist, base.dataPoints.vAllData.get(0).vPoint.length*OTDRUtil.getDSP(299792458,base.fixedParas.groupIndex/10, 100000000/(base.fixedParas.vDataSpacing[0]*2)));
        mLineChart.setEventArray(texts);
        mLineChart.setPoint(pointlist);
        // Initial zoom is applied only when at least one event row exists; it passes the last
        // row's distance times 1000 and the full trace extent times 1000.
        if (tempList.size()>1) OTDRUtil.chartInitZoom(mLineChart,Float.valueOf(tempList.get(tempList.size()-1).distance)*1000,
                base.dataPoints.vAllData.get(0).vPoint.length*1000*OTDRUtil.getDSP(299792458,base.fixedParas.groupIndex/10, 100000000/(base.fixedParas.vDataSpacing[0]*2)));
    }

    /**
     * Rebuilds the header and the grading on every call; the distance, loss, total loss and
     * reflectance strings of every row must parse as floats, or Float.valueOf throws
     * NumberFormatException.
     */
    private void setTableData(List<OTDREvents> data,float endDistance){
        OTDREvents title=new OTDREvents(context.getString(R.string.otdr_no),context.getString(R.string.otdr_type),context.getString(R.string.otdr_distance),
                context.getString(R.string.otdr_loss),context.getString(R.string.otdr_atten),context.getString(R.string.lib_otdr_relflect),context.getString(R.string.otdr_tLoss));
        tempList.clear();
        tempList.add(title);
        if (data!=null) {
            for (OTDREvents events:data){
                // Reflectance is negated back to the sign found in the source data before grading.
                events.state=OTDRUtil.getEventPassOrFail(eyeParamsModel,Float.valueOf(events.loss),Float.valueOf(events.tLoss),-1*Float.valueOf(events.relflect),events.type,events.relflectType);
            }
            tempList.addAll(data);
        }
        if (adapter==null){
            adapter=new OTDREventAdapter(context,tempList);
            lvList.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
        // The overall status reads FAIL only when an E row was graded -4; rows of any other type
        // never change it.
        boolean isFail=false;
        for (OTDREvents e:tempList){
            if (e.type.contains("E")&&e.state==-4){
                isFail=true;
                tvState.setText("FAIL");
                break;
            }
        }
        if (!isFail) tvState.setText("PASS");
        // Progress positions cover the non-G events as percentages of the last one's distance,
        // truncated. Example: distances 0, 2.5 and 10 give 0, 25 and 100. When that distance is 0,
        // 0 × 100 / 0 is NaN and the int cast yields 0.
        if (data!=null&&data.size()>0) {
            List<OTDREvents> newList=new ArrayList<>();

            for (OTDREvents e:data){
                if (!e.type.equals("G")){
                    newList.add(e);
                }
            }
            float d=newList.isEmpty()?0:Float.valueOf(newList.get(newList.size()-1).distance);
            int p[]=new int[newList.size()];
            int s[]=new int[newList.size()];
            for (int i=0;i<newList.size();i++){
                // s marks each point 0 when its state is 0 and 1 for any other state.
                if (newList.get(i).state==0) {
                    s[i] = 0;
                } else s[i]=1;
                p[i] = (int) ((Float.valueOf(newList.get(i).distance)*100)/d);
            }
            osvView.setSelectByIndex(-1);
            osvView.setPonitByProgress(p,s);
        }
        // Reinstalled on every call so the lambda captures the current endDistance; position
        // counts the header, so row 0 is ignored.
        lvList.setOnItemClickListener((parent, view, position, id) -> {
            if (position==0) return;
            if (!tempList.get(position).isSelected) {
                for (OTDREvents event:tempList){
                    event.isSelected=false;
                }
                tempList.get(position).isSelected=true;
                adapter.notifyDataSetChanged();
                setOTDRDetail(position);
                mLineChart.setMarkPointSelected(position);
                // Zooms around the selected event's distance times 1000 within an extent of
                // endDistance times 1000; the simple chart index is the row minus the header.
                OTDRUtil.chartXZoom(mLineChart,Float.valueOf(tempList.get(position).distance)*1000,endDistance*1000);
                osvView.setSelectByIndex(position-1);
            }else {
                for (OTDREvents event:tempList){
                    event.isSelected=false;
                }
                tempList.get(position).isSelected=false;
                adapter.notifyDataSetChanged();
                osdView.clearState();
                mLineChart.setMarkPointSelected(-1);
                // Deselecting zooms around the middle of the trace: 500 × endDistance is half of
                // endDistance × 1000, so an end distance of 20 centres on 10000 of 20000.
                OTDRUtil.chartXZoom(mLineChart,500*endDistance,endDistance*1000);
                osvView.setSelectByIndex(-1);
            }
        });
    }

    /**
     * Takes a tempList row and decrements it to a zero-based event index, so the header row or -1
     * clears the panel. Example with rows [header, S 0, F 2.5, E 10] and row 2: the previous gap
     * is 2.5 - 0 = 2.5Km and the next gap is 10 - 2.5 = 7.5Km.
     */
    private void setOTDRDetail(int position){
        String perDistance = "0.00Km";
        String nextDistance = "0.00Km";
        OtdrSimpleDetailView.EventType eventType = OtdrSimpleDetailView.EventType.EVENT_CONNECT;
        position--;

        if(position<0) {
            osdView.clearState();
            return;
        }

        // The previous gap is left at "0.00Km" for the first event, and the next gap stays at its
        // default when there is no following row. Neighbours are the adjacent rows, including G
        // rows.
        if(position>0){
            float path = Float.valueOf(tempList.get(position+1).distance) - Float.valueOf(tempList.get(position).distance);
            perDistance = getFloat1(path) + "Km";
        }

        if (position < tempList.size()-2) {
            float path = Float.valueOf(tempList.get(position+2).distance)-Float.valueOf(tempList.get(position+1).distance);
            nextDistance = getFloat1(path)+"Km";
        }

        // S and E rows get fixed start and end icons; every other row is mapped from its numeric
        // code, and codes not listed keep the connector icon.
        if (tempList.get(position+1).type.contains("S")) eventType= OtdrSimpleDetailView.EventType.EVENT_START;
        else if (tempList.get(position+1).type.contains("E")) eventType= OtdrSimpleDetailView.EventType.EVENT_END;
        else {
            // Takes the leading decimal digits of the stored event code (a SOR code's first
            // character, or the device's whole reflect type), so a code starting with anything
            // else throws NumberFormatException. myEventsArray is indexed without the header row,
            // hence position rather than position+1.
            int p=Integer.valueOf(myEventsArray.get(position).code.split("\\D")[0]);
            switch (p){
                case 3:
                case 0:
                    eventType= OtdrSimpleDetailView.EventType.EVENT_BEND;
                    break;
                case 2:
                    eventType= OtdrSimpleDetailView.EventType.EVENT_WELD;
                    break;
                case 1:
                    eventType= OtdrSimpleDetailView.EventType.EVENT_CONNECT;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    eventType= OtdrSimpleDetailView.EventType.EVENT_SPLITTER;
                    break;
                case 12:
                    eventType= OtdrSimpleDetailView.EventType.EVENT_DYNAMIC;
                    break;
                case 13:
                    eventType= OtdrSimpleDetailView.EventType.EVENT_MICRO;
                    break;
                case 14:
                    eventType= OtdrSimpleDetailView.EventType.EVENT_UNKNOW;
                    break;
            }
        }
        // events holds the header and the non-G rows; events.size()-1 is shown as the total, for
        // example "2/3" when the header and three events remain, and the panel is filled only
        // while position+1 is within it.
        List<OTDREvents> events=new ArrayList<>();
        for (OTDREvents e:tempList){
            if (!e.type.equals("G")){
                events.add(e);
            }
        }
        if (position+1<=events.size()-1)
            osdView.setData((position+1)+"/"+(events.size()-1),perDistance,nextDistance,
                    tempList.get(position+1).state,eventType,tempList.get(position+1).state, eyeParamsModel);
    }

    /**
     * new BigDecimal(float) takes the exact binary value, so 2.675f, stored as 2.67499995…, rounds
     * half-up to 2.67, while 1.125f is exact and becomes 1.13.
     */
    private float getFloat(float d){
        BigDecimal b = new BigDecimal(d);
        return b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();//保留2位小数点
    }
    /**
     * Same rounding as getFloat at three places, for example 20.4224f becomes 20.422; the result
     * is converted back to a float, so the printed text may show fewer digits.
     */
    private float getFloat1(float d){
        BigDecimal b = new BigDecimal(d);
        return b.setScale(3,BigDecimal.ROUND_HALF_UP).floatValue();//保留3位小数点
    }
}
