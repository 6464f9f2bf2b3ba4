/*
 * Decodes an OTDR calculation result whose tables are sized by an event count in the frame rather
 * than fixed at twenty. After a 28-byte header, nine tables follow back to back: eight hold 4
 * bytes per event and one holds 1 byte per event, 29 bytes per event in all. paseData checks the
 * frame is long enough for that count before replacing each array with one of exactly Valid_Num
 * entries. The private helpers split 4-byte groups into ints or floats.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.util.CalculationUtil;

import java.util.Arrays;

public class NewOtdrCalulationResultDataReply extends BaseReply {

    public short wavelength;  //波长
    public int paramLen; //参数长度
    public short pulseWidth; //脉宽
    public float Sample_freaq; //采样点频率
    public float Index_N;

    public int Link_Type; //光纤类型

    /**
     * These 20-slot arrays are only defaults; a frame that passes the length check replaces each
     * with an array of Valid_Num entries.
     */
    public int[] Event_Array = new int[20];    //=20
    public int[] Event_End_Array = new int[20];//=20
    public float[] Event_Loss = new float[20];//=20
    public int[] Reflect_Type = new int[20];       //=20 反射类型
    public float[] Event_Hight = new float[20];//=20
    public int Valid_Num; //有效值数量：
    public byte[] Event_type = new byte[20];    //=20 事件类型
    public float[] Line_k = new float[20];//=20
    public float[] Total_Loss = new float[20];//=20

    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);
        // 28 bytes are needed to reach the 4-byte event count at 24–27. A shorter frame leaves
        // -9999 in Link_Type, which this class never otherwise sets.
        if (datas.length < 28) {
            Link_Type = -9999;
        } else {

            wavelength = CalculationUtil.bytesToShort(datas[9], datas[10]);
            pulseWidth = CalculationUtil.bytesToShort(datas[11], datas[12]);
            paramLen = CalculationUtil.bytesToShort(datas[14], datas[15]);
            byte[] Sample_freaq_byte = new byte[4];
            System.arraycopy(datas, 16, Sample_freaq_byte, 0, Sample_freaq_byte.length);
            Sample_freaq = CalculationUtil.byteTofloat(Sample_freaq_byte);
            byte[] Index_N_byte = new byte[4];
            System.arraycopy(datas, 20, Index_N_byte, 0, Index_N_byte.length);
            Index_N = CalculationUtil.byteTofloat(Index_N_byte);

            byte[] Valid_Num_byte = new byte[4];
            System.arraycopy(datas, 24, Valid_Num_byte, 0, Valid_Num_byte.length);
            Valid_Num = bytes4ToInt(Valid_Num_byte);
            // The check is done in long so 29 × Valid_Num cannot overflow. With Valid_Num = 2, the
            // frame must be at least 28 + 58 = 86 bytes, which covers every copy below. A negative
            // count or a short frame sets -9999 and stops before any table changes.
            if (Valid_Num < 0 || 28L + 29L * Valid_Num > datas.length) {
                Link_Type = -9999;
                return;
            }

            //打点列表长度
            byte[] Event_Array_byte = new byte[Valid_Num * 4];
            Event_Array = new int[Valid_Num];
            System.arraycopy(datas, 28, Event_Array_byte, 0, Event_Array_byte.length);
            parseInt(Event_Array_byte, Event_Array);

            byte[] Event_End_Array_byte = new byte[Valid_Num * 4];
            Event_End_Array = new int[Valid_Num];
            // Each table starts where the previous one ends: ends at 28 + 4V, losses at 28 + 8V,
            // reflection types at 28 + 12V and heights at 28 + 16V.
            System.arraycopy(datas, Valid_Num * 4 + 28, Event_End_Array_byte, 0, Event_End_Array_byte.length);
            parseInt(Event_End_Array_byte, Event_End_Array);


            byte[] Event_Loss_byte = new byte[Valid_Num * 4];
            Event_Loss = new float[Valid_Num];
            System.arraycopy(datas, Valid_Num * 8 + 28, Event_Loss_byte, 0, Event_Loss_byte.length);
            parseFloat(Event_Loss_byte, Event_Loss);


            byte[] Reflect_Type_byte = new byte[Valid_Num * 4];
            Reflect_Type = new int[Valid_Num];
            System.arraycopy(datas, Valid_Num * 12 + 28, Reflect_Type_byte, 0, Reflect_Type_byte.length);
            parseInt(Reflect_Type_byte, Reflect_Type);


            byte[] Event_Height_byte = new byte[Valid_Num * 4];
            Event_Hight = new float[Valid_Num];
            System.arraycopy(datas, Valid_Num * 16 + 28, Event_Height_byte, 0, Event_Height_byte.length);
            parseFloat(Event_Height_byte, Event_Hight);


            // Event types take only 1 byte per event, which is why the next offset steps from 20V
            // to 21V and not 24V. The field is also the copy target, so it is filled directly.
            Event_type = new byte[Valid_Num];
            byte[] Event_type_byte = Event_type;
            System.arraycopy(datas, Valid_Num * 20 + 28, Event_type_byte, 0, Event_type_byte.length);

            byte[] Line_k_byte = new byte[Valid_Num * 4];
            Line_k = new float[Valid_Num];
            System.arraycopy(datas, Valid_Num * 21 + 28, Line_k_byte, 0, Line_k_byte.length);
            parseFloat(Line_k_byte, Line_k);


            byte[] Total_Loss_byte = new byte[Valid_Num * 4];
            Total_Loss = new float[Valid_Num];
            // Total loss starts at 28 + 25V and ends at 28 + 29V, the exact bound checked above.
            System.arraycopy(datas, Valid_Num * 25 + 28, Total_Loss_byte, 0, Total_Loss_byte.length);
            parseFloat(Total_Loss_byte, Total_Loss);

        }
    }

    private void parseInt(byte[] source, int[] target) {
        int index = 0;
        for (int i = 0; i < source.length; i++) {
            if ((i + 1) % 4 == 0) {
                byte[] temp = new byte[]{source[i - 3], source[i - 2], source[i - 1], source[i]};
                int value = CalculationUtil.byteArrayToInt(temp);
                target[index] = value;
                index++;
            }
        }

    }

    private int bytes4ToInt(byte[] temp) {
        return CalculationUtil.byteArrayToInt(temp);
    }

    private void parseFloat(byte[] source, float[] target) {
        int index = 0;
        for (int i = 0; i < source.length; i++) {
            if ((i + 1) % 4 == 0) {
                byte[] temp = new byte[]{source[i - 3], source[i - 2], source[i - 1], source[i]};
                float value = CalculationUtil.byteTofloat(temp);
                target[index] = value;
                index++;
            }
        }

    }

    @Override
    public String toString() {
        return "GetOtdrCalulationResultDataReply" +
                "{\n" + "wavelength=" + wavelength +
                ",\n" + "paramLen=" + paramLen +
                ",\n" + "pulseWidth=" + pulseWidth +
                ",\n" + "Sample_freaq=" + Sample_freaq +
                ",\n" + "Index_N=" + Index_N +
                ",\n" + "Event_Array=" + Arrays.toString(Event_Array) +
                ",\n" + "Event_End_Array=" + Arrays.toString(Event_End_Array) +
                ",\n" + "Event_Loss=" + Arrays.toString(Event_Loss) +
                ",\n" + "Reflect_Type=" + Arrays.toString(Reflect_Type) +
                ",\n" + "Event_Hight=" + Arrays.toString(Event_Hight) +
                ",\n" + "Valid_Num=" + Valid_Num +
                ",\n" + "Event_type=" + Arrays.toString(Event_type) +
                ",\n" + "Line_k=" + Arrays.toString(Line_k) +
                ",\n" + "Total_Loss=" + Arrays.toString(Total_Loss) +
                ",\n" + "Link_Type=" + Link_Type +
                '}';
    }
}
