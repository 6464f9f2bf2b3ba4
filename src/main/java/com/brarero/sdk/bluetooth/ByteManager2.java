/*
 * Buffers received bytes in one shared queue and cuts them into frames made of four 0x55 preamble
 * bytes, a payload, a two-byte CRC and four 0xAA tail bytes. putData appends raw chunks, and each
 * paseData call takes at most one frame off the front. paseData returns null when more bytes are
 * needed or the checksum fails, and a FailReply after dropping bad preamble bytes. Otherwise it
 * returns a GetOTDRReply over the whole frame. Both methods are synchronized on the single
 * instance, so a receiving thread and a parsing thread can share the queue.
 */
package com.brarero.sdk.bluetooth;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetOTDRReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.util.CrcUtil;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.LinkedList;

public class ByteManager2 {

    private static ByteManager2 byteManager;

    /**
     * Bytes received but not yet taken into a frame, oldest first; every method that touches it is
     * synchronized on this instance.
     */
    private LinkedList<Byte> bytesQueue = new LinkedList<>();

    private Hashtable<Byte, Class<? extends BaseReply>>  replyTable = new Hashtable<>();

    /**
     * Rechecks under the class lock so concurrent first callers of getByteManager all end with the
     * same instance.
     */
    private static synchronized void syncInit() {
        if (byteManager == null) {
            byteManager = new ByteManager2();
        }
    }

    public static ByteManager2 getByteManager() {
        if (byteManager == null) {
            syncInit();
        }
        return byteManager;
    }

    public synchronized void putData(byte[] data) {

        LogcatUtil.d(StringUtil.bytesToHexString(data));
        LogcatUtil.d(data[0]);

        // A chunk of exactly four 0xAA bytes, a tail arriving on its own, is only logged; it is
        // queued like any other chunk.
        if(data.length==4&&(data[0]& 0xff)==0XAA&&(data[1]& 0xff)==0XAA&&(data[2]& 0xff)==0XAA&&(data[3]& 0xff)==0XAA){
            LogcatUtil.d("尾");
        }

        for (byte b : data) {
            bytesQueue.add(b);
        }
    }

    /**
     * 解析数据
     * @return 返回该条数据结果  如果返回为空 则数据还没准备好或校验失败
     */
    public synchronized BaseReply paseData() {
        if (bytesQueue.size() == 0) {
            return null;
        }

        //少于10个字节（前导码、校验位和尾）时数据不完整，等待更多数据
        if (bytesQueue.size() < 10 ) {
            byte[] last_data = new byte[bytesQueue.size()];
            for (int i = 0; i<bytesQueue.size(); i++) {
                last_data[i] = bytesQueue.get(i);
            }
            LogcatUtil.d("数据长度不够。。。" + bytesQueue.size()+" "+ bytesToHexString(last_data));
            return null;
        }

        //如果第一位数据不是数据头 直接丢弃当前数据
        if ((bytesQueue.get(0) & 0XFF) != 0X55) {
            byte first_bit = bytesQueue.poll();
            return new FailReply("前导码1不对：" + first_bit);
        }
        // When the second, third or fourth preamble byte is wrong, the first two queued bytes are
        // dropped; e.g. 55 55 55 00 loses two bytes, then the next call sees 55 00 and drops two
        // more.
        if ((bytesQueue.get(1) & 0XFF) != 0X55) {
            return new FailReply("前导码2不对：" + bytesQueue.poll()+" "+bytesQueue.poll());
        }
        if ((bytesQueue.get(2) & 0XFF) != 0X55) {
            return new FailReply("前导码2不对：" + bytesQueue.poll()+" "+bytesQueue.poll());
        }
        if ((bytesQueue.get(3) & 0XFF) != 0X55) {
            return new FailReply("前导码2不对：" + bytesQueue.poll()+" "+bytesQueue.poll());
        }

        // No tail at the current end means the frame is still arriving. Frames queued together are
        // taken one at a time: this one ends at the first tail followed by the next preamble.
        if (!isTail(bytesQueue.size())) {
            return null;
        }

        // Starts at 10, the shortest possible frame, and stops at the first index whose four
        // preceding bytes are a tail and whose own byte is 0x55; with no such index, end becomes
        // the queue size, already known to end in a tail.
        int end = 10;
        while (end < bytesQueue.size() && !(isTail(end) && (bytesQueue.get(end) & 0XFF) == 0X55)) {
            end++;
        }
        // From here the frame is consumed, even when the checksum then fails.
        byte[] bytes = new byte[end];
        for (int i = 0; i<bytes.length; i++) {
            bytes[i] = bytesQueue.poll();

        }

        //这里 取去除前导码 和尾  和校验位剩下的数据   用于校验
        byte[] headBytes=new byte[bytes.length-10];
        // The payload runs from index 4 to length-7, leaving out the preamble, the CRC and the
        // tail.
        for(int i = 4;i<bytes.length-6;i++){
            headBytes[i-4]=bytes[i];
        }

        int crc = CrcUtil.CRC16_Table(headBytes, headBytes.length);

        // The CRC is stored low byte first, six and five bytes from the end; e.g. a 14-byte frame
        // has its payload at 4..7, the low byte at 8, the high byte at 9 and the tail at 10..13.
        if(bytes[bytes.length -1-4] != (byte) (crc >> 8)||bytes[bytes.length -2-4] != (byte)crc){
            LogcatUtil.d("校验失败");
            // A bad checksum returns null just like an incomplete frame, so callers cannot tell
            // the two apart.
            return null;
        }

        LogcatUtil.d("校验成功");

        return new GetOTDRReply(bytes);  // 只支持获取OTDR数据回复
    }

    /** Whether the four bytes before end are the tail 0xAA. */
    private boolean isTail(int end) {
        // Reads indexes end-4 to end-1, so end must be at least 4; both callers pass at least 10.
        for (int i = end - 4; i < end; i++) {
            if ((bytesQueue.get(i) & 0XFF) != 0XAA) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for null or empty input, otherwise two lowercase hex digits per byte, e.g.
     * {0x05, 0xAB} gives 05ab.
     */
    public String bytesToHexString(byte[] src)
    {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0)
        {
            return null;
        }
        for (int i = 0; i < src.length; i++)
        {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2)
            {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

}
