/*
 * Shows one power measurement as a row: a title, the measured value, the two limits, the signed
 * distance to each limit, and a four-segment bar whose colors and widths mark pass, too low or too
 * high. setTitle, setUnitStr, setLowerThreshold and setValue only store state and request no
 * layout. All text, visibility and segment widths are rebuilt from the fields in onLayout. The
 * value -9999 marks a value or bound not yet set, and doTestResult turns the fields into the
 * result code shared by every method.
 */
package com.brarero.foh_100.widget.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brarero.foh_100.R;

public class ItemTestPowerView extends LinearLayout {

    RelativeLayout rl;
    View view, view_1, view_2, view_3;
    TextView tv_power_type, tv_power_wavelength; //例如：TX，1490
    /**
     * In onLayout, tv_01 and tv_02 get the distances to the lower and upper bound, tv_03 and tv_04
     * the bounds, and tv_05 the value; on failure tv_03/tv_03_1 and tv_04/tv_04_1 swap texts.
     */
    TextView tv_01, tv_02, tv_03, tv_03_1, tv_04, tv_04_1, tv_05; //数值
    /**
     * The four bar segments; onLayout changes only their widths and background colors.
     */
    TextView tv_1, tv_2, tv_3, tv_4;            // check
    LinearLayout ll_result;
    ImageView iv_result;
    TextView tv_result;

    /**
     * -9999 here or in lowerThreshold means not set; doTestResult and onLayout compare against
     * exactly that value.
     */
    float measuredValue;            // 检测值
    float lowerThreshold, upperThreshold;
    /**
     * Value minus lower bound and upper bound minus value, rounded to two decimals; onLayout may
     * clamp them afterwards, but only for sizing the bar.
     */
    float lowerMargin, upperMargin;
    String unitStr;                 // 单位
    Context mContext;

    int testResult;                 // 测试结果 1：合格，0：未测试，-1：过低，-2：过高

    public ItemTestPowerView(Context context) {
        super(context);

        measuredValue = -9999;
        lowerThreshold = -9999;
        upperThreshold = -9999;
        lowerMargin = 0;
        upperMargin = 0;
        unitStr = "";           // 默认单位为空字符串
        testResult = 0;         // 初始测试结果为“未测试”
        mContext = context;
        init(context);
    }

    public ItemTestPowerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        measuredValue = -9999;
        lowerThreshold = -9999;
        upperThreshold = -9999;
        lowerMargin = 0;
        upperMargin = 0;
        unitStr = "";           // 默认单位为空字符串
        testResult = 0;         // 初始测试结果为“未测试”
        mContext = context;
        init(context);

    }

    public ItemTestPowerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        measuredValue = -9999;
        lowerThreshold = -9999;
        upperThreshold = -9999;
        lowerMargin = 0;
        upperMargin = 0;
        unitStr = "";           // 默认单位为空字符串
        testResult = 0;         // 初始测试结果为“未测试”
        mContext = context;
        init(context);
    }

    private void init(Context context){
        // Inflating with a null root drops the layout's root params, so the width is forced to
        // MATCH_PARENT after addView has given the view default params.
        view = LayoutInflater.from(context).inflate(R.layout.item_test_power,null);

        rl = (RelativeLayout)view.findViewById(R.id.rl);
        view_1 = (View)view.findViewById(R.id.view_1);
        view_2 = (View)view.findViewById(R.id.view_2);
        view_3 = (View)view.findViewById(R.id.view_3);
        tv_power_type = (TextView)view.findViewById(R.id.tv_power_type);
        tv_power_wavelength = (TextView)view.findViewById(R.id.tv_power_wavelength);
        tv_01 = (TextView)view.findViewById(R.id.tv_01_2);
        tv_02 = (TextView)view.findViewById(R.id.tv_02_2);
        tv_03 = (TextView)view.findViewById(R.id.tv_03_2);
        tv_03_1 = (TextView)view.findViewById(R.id.tv_03_1);
        tv_04 = (TextView)view.findViewById(R.id.tv_04_2);
        tv_04_1 = (TextView)view.findViewById(R.id.tv_04_1);
        tv_05 = (TextView)view.findViewById(R.id.tv_05);
        tv_1 = (TextView)view.findViewById(R.id.tv_1);
        tv_2 = (TextView)view.findViewById(R.id.tv_2);
        tv_3 = (TextView)view.findViewById(R.id.tv_3);
        tv_4 = (TextView)view.findViewById(R.id.tv_4);

        ll_result = (LinearLayout)view.findViewById(R.id.ll_result);
        tv_result = (TextView)view.findViewById(R.id.tv_result);
        iv_result = (ImageView)view.findViewById(R.id.icon_result);

        addView(view);
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Calling super first means rl and view_1 report their laid-out widths when totalWidth is
        // read below.
        super.onLayout(changed, l, t, r, b);

        float lThreshold, uThreshold;       // 下/上限值的临时值

        // 界面显示控制
        if(lowerThreshold == -9999){
            // With no lower bound, a placeholder span of -20 to +20 keeps the margin and width
            // arithmetic defined while the limit markers and texts are hidden.
            lThreshold = -20.0f;
            uThreshold = 20.0f;

            view_1.setVisibility(View.INVISIBLE);
            tv_03.setVisibility(View.INVISIBLE);
            tv_03_1.setVisibility(View.INVISIBLE);
            view_3.setVisibility(View.INVISIBLE);
            tv_04.setVisibility(View.INVISIBLE);
            tv_04_1.setVisibility(View.INVISIBLE);
        }else{
            lThreshold = lowerThreshold;
            uThreshold = upperThreshold;

            view_1.setVisibility(View.VISIBLE);
            view_3.setVisibility(View.VISIBLE);
            tv_03.setVisibility(View.VISIBLE);
            tv_03_1.setVisibility(View.VISIBLE);
            tv_04.setVisibility(View.VISIBLE);
            tv_04_1.setVisibility(View.VISIBLE);
        }

        testResult = doTestResult(measuredValue);

        // 计算差距值，保留2位小数
        lowerMargin = measuredValue - lThreshold;
        // Math.round of a float yields an int, so 3.456 becomes 345.6, then 346, then 3.46.
        lowerMargin = Math.round((lowerMargin)*100)/100.0f;
        upperMargin = uThreshold - measuredValue;
        upperMargin = Math.round(upperMargin*100)/100.0f;

        // 显示各数据
        if(lowerMargin > 0)
            tv_01.setText("+"+lowerMargin+unitStr);
        else
            tv_01.setText(""+lowerMargin+unitStr);

        // Only strictly positive numbers get a leading plus; 7.0 shows as +7.0 followed by
        // unitStr, and 0 shows as 0.0.
        if(upperMargin > 0)
            tv_02.setText("+"+upperMargin+unitStr);
        else
            tv_02.setText(""+upperMargin+unitStr);

        if(lThreshold > 0)
            tv_03.setText("+"+lThreshold+unitStr);
        else
            tv_03.setText(""+lThreshold+unitStr);

        if(uThreshold > 0)
            tv_04.setText("+"+uThreshold+unitStr);
        else
            tv_04.setText(""+uThreshold+unitStr);

        if(measuredValue > 0)
            tv_05.setText("+"+measuredValue+unitStr);
        else
            tv_05.setText(""+measuredValue+unitStr);


        // 获取可操作识别框的LayoutParams
        RelativeLayout.LayoutParams layoutParams_tv_1, layoutParams_tv_2,
                layoutParams_tv_3, layoutParams_tv_4;

        // The params are edited in place and only take effect when reapplied with setLayoutParams
        // at the end.
        layoutParams_tv_1 = (RelativeLayout.LayoutParams)tv_1.getLayoutParams();
        layoutParams_tv_2 = (RelativeLayout.LayoutParams)tv_2.getLayoutParams();
        layoutParams_tv_3 = (RelativeLayout.LayoutParams)tv_3.getLayoutParams();
        layoutParams_tv_4 = (RelativeLayout.LayoutParams)tv_4.getLayoutParams();

        // 识别框可分配的总宽度（去掉3条分隔线）
        int totalWidth = rl.getWidth()-view_1.getWidth()*3;

        // 下限差距值在上下限区间中所占的比例
        float data_23 = lowerMargin / (uThreshold-lThreshold);

        // 避免意外状况，差距值最多只占90%，最少只占10%
        if(data_23 < 0.1f){
            // With bounds -28 and -8 and a value of -27.5, lowerMargin is 0.5 and the ratio 0.025,
            // so the ratio becomes 0.1, lowerMargin 2.0 and upperMargin 18.0, while tv_01 keeps
            // showing +0.5.
            data_23 = 0.1f;
            lowerMargin = data_23 * (uThreshold-lThreshold);
            upperMargin = uThreshold - lThreshold - lowerMargin;
        }

        if(data_23 > 0.9f){
            data_23 = 0.9f;
            lowerMargin = data_23 * (uThreshold-lThreshold);
            upperMargin = uThreshold - lThreshold - lowerMargin;
        }

        // 合格或不合格时显示结果；未测试时隐藏结果
        if(testResult == 1){
            ll_result.setVisibility(View.VISIBLE);
            iv_result.setImageResource(R.mipmap.icon_success);
            tv_result.setText(R.string.pass);
            tv_result.setTextColor(getResources().getColor(R.color.forest_green));

            // The outer segments take 20% each and the middle 60% is split by the margins: bounds
            // -28 and -8 with value -15 give margins 13 and 7, so tv_2 gets 0.65 × 0.6 = 39% of
            // totalWidth and tv_3 21%.
            layoutParams_tv_1.width = layoutParams_tv_4.width = (int)(totalWidth * 0.2);

            tv_2.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));
            tv_3.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));
            tv_1.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));
            tv_4.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));

            layoutParams_tv_2.width = (int)(lowerMargin/(uThreshold-lThreshold)*
                    (totalWidth-layoutParams_tv_1.width-layoutParams_tv_4.width));

            layoutParams_tv_3.width = (int)(upperMargin/(uThreshold-lThreshold)*
                    (totalWidth-layoutParams_tv_1.width-layoutParams_tv_4.width));

            // These views must be shown again because a failed layout earlier may have set them to
            // GONE.
            tv_03.setVisibility(View.VISIBLE);
            tv_03_1.setVisibility(View.VISIBLE);
            tv_04.setVisibility(View.VISIBLE);
            tv_04_1.setVisibility(View.VISIBLE);
            view_1.setVisibility(View.VISIBLE);
            view_3.setVisibility(View.VISIBLE);

        }else if(testResult < 0){
            ll_result.setVisibility(View.VISIBLE);
            iv_result.setImageResource(R.mipmap.icon_error);
            tv_result.setText(R.string.fail);
            tv_result.setTextColor(getResources().getColor(R.color.colorRed2));

            tv_2.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed2));
            tv_3.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed2));

            if(testResult == -2){
                // 过高：只显示上限，数值移到左边的位置
                layoutParams_tv_1.width = (int)(totalWidth * 0.4);
                // Segments become 40%, 30%, 30% and 0% of totalWidth, summing to the full width.
                layoutParams_tv_4.width = totalWidth * 0;

                tv_1.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));
                tv_4.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));

                layoutParams_tv_3.width = layoutParams_tv_2.width = (int)(totalWidth * 0.3);

                view_3.setVisibility(View.GONE);
                tv_04.setVisibility(View.GONE);
                tv_04_1.setVisibility(View.GONE);
                // tv_04 already holds the upper bound from earlier in this pass, so the upper
                // bound now shows in the lower bound's slot.
                tv_03.setText(tv_04.getText().toString());
                tv_03_1.setText(tv_04_1.getText().toString());

            }else if(testResult == -1){
                // 过低：只显示下限，数值移到右边的位置
                layoutParams_tv_1.width = totalWidth * 0;
                // Mirror of the too-high case: 0%, 30%, 30% and 40%, with the lower bound text
                // copied into the tv_04 slot.
                layoutParams_tv_4.width = (int)(totalWidth * 0.4);

                tv_1.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));
                tv_4.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));

                layoutParams_tv_3.width = layoutParams_tv_2.width = (int)(totalWidth * 0.3);

                view_1.setVisibility(View.GONE);
                tv_03.setVisibility(View.GONE);
                tv_03_1.setVisibility(View.GONE);
                tv_04.setText(tv_03.getText().toString());
                tv_04_1.setText(tv_03_1.getText().toString());
            }
        }else{
            // While untested, the bar uses the same 20/60/20 split as a pass, and the result badge
            // is hidden but still takes its space.
            layoutParams_tv_1.width = layoutParams_tv_4.width = (int)(totalWidth * 0.2);

            tv_2.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));
            tv_3.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen2));
            tv_1.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));
            tv_4.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey1));

            layoutParams_tv_2.width = (int)(lowerMargin/(uThreshold-lThreshold)*
                    (totalWidth-layoutParams_tv_1.width-layoutParams_tv_4.width));

            layoutParams_tv_3.width = (int)(upperMargin/(uThreshold-lThreshold)*
                    (totalWidth-layoutParams_tv_1.width-layoutParams_tv_4.width));

            ll_result.setVisibility(View.INVISIBLE);
        }

        // The value marker stays hidden until setValue supplies a value.
        if(measuredValue == -9999){
            tv_05.setVisibility(View.INVISIBLE);
            view_2.setVisibility(View.INVISIBLE);
        }else{
            tv_05.setVisibility(View.VISIBLE);
            view_2.setVisibility(View.VISIBLE);
        }

        tv_1.setLayoutParams(layoutParams_tv_1);
        tv_2.setLayoutParams(layoutParams_tv_2);
        tv_3.setLayoutParams(layoutParams_tv_3);
        tv_4.setLayoutParams(layoutParams_tv_4);

    }

    // 设置头部标题，TX , 1490
    public void setTitle(String type, String wavelength){
        tv_power_type.setText(type);
        tv_power_wavelength.setText(wavelength);
    }

    // 设置上下限
    public int setLowerThreshold(float l, float u){
        // Both bounds are set together. It returns 100 if the current value passes, -100 if it is
        // out of range, and 0 while no value is set; the bar changes only on the next layout.
        lowerThreshold = l;
        upperThreshold = u;

        if(measuredValue != -9999){
            int result = doTestResult(measuredValue);
            return result > 0? 100 : -100;
        }else
            return 0;
    }

    // 输入检测值
    public boolean setValue(float value){
        // Returns true only for a pass; while no bounds are set, doTestResult gives 0, so this
        // returns false.
        measuredValue = value;

        int result = doTestResult(measuredValue);
        return result > 0;
    }

    // 获取测试结果
    public int getResult(){
        // With a value present the code is recomputed from the current bounds; otherwise the code
        // last stored by onLayout or the constructor is returned.
        if(measuredValue != -9999){
            return doTestResult(measuredValue);
        }else{
            return testResult;
        }
    }

    // 设置单位
    public void setUnitStr(String unit){
        unitStr = unit;
    }

    // 判断检测结果
    private int doTestResult(float value){
        // Bounds are inclusive: with -28 and -8 both ends pass, -7.9 gives -2 and -28.1 gives -1.
        // setLowerThreshold writes both bounds together, so only lowerThreshold is checked for the
        // unset marker.
        int result = 0;

        // 只有上下门限和检测值都有值了才进行测试
        if(lowerThreshold != -9999 && value != -9999){
            // 数据处于上下限内 为合格(value =1);
            // 过高 为(-2)
            // 过低 为(-1);
            if(value <= upperThreshold && value >= lowerThreshold) {
                result = 1;
            }
            else{
                if (value > upperThreshold) {
                    result = -2;
                }

                if (value < lowerThreshold) {
                    result = -1;
                }
            }
        }

        // 检测值或者上下限没有值 返回0 等待
        return result;
    }

}
