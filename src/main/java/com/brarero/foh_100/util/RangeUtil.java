/*
 * Supplies fixed [lower, upper] ranges as two-element arrays. The loss range is picked by a class
 * index from 0 to 4, and both power ranges come out the same whatever the argument.
 */
package com.brarero.foh_100.util;

public class RangeUtil {

    // ODN损耗范围: A,B,B+,C,C+
    public static int[] getODNLoss(int classic){
        // An index outside 0–4 passes every branch and returns {0, 0}; for example, getODNLoss(2)
        // returns {13, 28}.
        int[] temp = new int[2];

        if(classic == 0){
            temp[0] = 5;
            temp[1] = 20;
        }else if(classic == 1){
            temp[0] = 10;
            temp[1] = 25;
        }else if(classic == 2){
            temp[0] = 13;
            temp[1] = 28;
        }else if(classic == 3){
            temp[0] = 15;
            temp[1] = 30;
        }else if(classic == 4){
            temp[0] = 17;
            temp[1] = 32;
        }

        return temp;
    }

    // OLT 上报的TXPower 范围
    public static float[] getTxPower(int classic){
        float[] temp = new float[2];

        temp[0] = -28.0f;
        temp[1] = -12.0f;

        return temp;
    }

    // ONU 的TXPower 范围
    public static float[] getOnuTxPower(int classic){
        float[] temp = new float[2];

        temp[0] = 0.5f;
        temp[1] = 5.0f;

        return temp;
    }
}
