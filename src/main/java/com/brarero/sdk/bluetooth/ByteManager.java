/*
 * Buffers bytes received over Bluetooth and cuts them into CRC-checked frames, turning each one
 * into a reply object. putData appends each chunk to a shared byte queue, and paseData is called
 * repeatedly to take one frame at a time off its front. It checks two preamble bytes, the
 * operation and message types and the length field, waits while the frame is incomplete, verifies
 * a CRC16 and builds the reply class that replyTable maps to the message type. Bad leading bytes
 * are dropped and reported as FailReply, so the queue can realign on a later frame. putData, clear
 * and paseData synchronize on the one shared instance.
 */
package com.brarero.sdk.bluetooth;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.sdk.service.command.Command;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.ClearONUStateReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetONUStateReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.reply.GetOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.reply.GetOtdrResultRawDataReply;
import com.brarero.sdk.service.command.reply.GetUncfgOnuListReply;
import com.brarero.sdk.service.command.reply.NewOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.reply.NewOtdrOnOffReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;
import com.brarero.sdk.service.command.reply.SetOtdrOnOffReply;
import com.brarero.sdk.service.command.reply.SetOtdrPowerReply;
import com.brarero.sdk.service.command.reply.SetOtdrRegReply;
import com.brarero.sdk.service.command.reply.SetPonModelReply;
import com.brarero.sdk.service.command.reply.SetPonOltTxEnableReply;
import com.brarero.sdk.service.command.reply.UpgradeFirmwareReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.util.CrcUtil;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 蓝牙数据管理类
 */
public class ByteManager {
    private static ByteManager byteManager;

    /**
     * The null check is repeated inside this synchronized method, so only one instance is created
     * even if two threads pass the outer check.
     */
    private static synchronized void syncInit() {
        if (byteManager == null) {
            byteManager = new ByteManager();
        }
    }

    public static ByteManager getByteManager() {
        if (byteManager == null) {
            syncInit();
        }
        return byteManager;
    }

    /**
     * FIFO of received bytes. A frame may span several putData calls, and its bytes stay here
     * until a complete frame is present.
     */
    private LinkedList<Byte> bytesQueue;
    /**
     * Maps the message type byte (frame byte 3) to the reply class to instantiate. A later put
     * with the same key overwrites the earlier one.
     */
    private Hashtable<Byte, Class<? extends BaseReply>> replyTable;

    public int getDataSize() {
        return bytesQueue.size();
    }

    /**
     * 一帧数据可能分多次接收，没收到的等下一次继续接收
     * 因此涉及到缓存处理，这里是根据命令类型长度来分的
     */

    public ByteManager() {
        bytesQueue = new LinkedList<>();

        //region 消息类型与回复类的映射
        replyTable = new Hashtable<>();
        replyTable.put(Command.getLoidReply, GetLoidReply.class);
        replyTable.put(Command.getCardInfoReply, GetCardInfoReply.class);
        replyTable.put((byte)0x0F,GetOnuRssiReply.class);
        replyTable.put(Command.getOpticalModuleInfoRep, GetOpticalModuleinfoReply.class);
        replyTable.put(Command.reportRogueOnu, RogueOnuReadReply.class);
        replyTable.put(Command.getRssiReply, GetOnuRssiReply.class);
        replyTable.put(Command.reportRogueOnu, RogueOnuReadReply.class);
        replyTable.put(Command.setPonModeReply, SetPonModelReply.class);
        replyTable.put(Command.setPonOltTxEnableReply, SetPonOltTxEnableReply.class);
        replyTable.put(Command.getUncfgOnuListResponse, GetUncfgOnuListReply.class);


        //otdr
        replyTable.put(Command.setOtdrPowerResponse, SetOtdrPowerReply.class);
        replyTable.put(Command.setOtdrRegResponse, SetOtdrRegReply.class);
        replyTable.put(Command.setOtdrOnOFFResponse, SetOtdrOnOffReply.class);
        replyTable.put(Command.getOtdrResultRawDataResponse, GetOtdrResultRawDataReply.class);
        replyTable.put(Command.getOtdrCalulationResultDataResponse, GetOtdrCalulationResultDataReply.class);
        replyTable.put(Command.upgradeFirmwareRequest, UpgradeFirmwareReply.class);
        replyTable.put(Command.getSnFlagResponse, GetONUStateReply.class);
        replyTable.put(Command.clearSnResponse, ClearONUStateReply.class);
        replyTable.put(Command.newOtdrResultRawDataResponse, GetOtdrResultRawDataReply.class);   //新的OTDR
        replyTable.put(Command.newOtdrCalulationResultDataResponse, NewOtdrCalulationResultDataReply.class);   //新的OTDR
        replyTable.put(Command.newOtdrOnOFFResponse, NewOtdrOnOffReply.class);   //新的OTDR
        //endregion
    }

    /**
     * Appends bytes in arrival order. Being synchronized with paseData, a parse never sees a
     * half-appended chunk.
     */
    public synchronized void putData(byte[] data) {
        for (byte tmp : data) {
            bytesQueue.add(tmp);
        }
    }

    public synchronized void clear() {
        bytesQueue.clear();
    }

    //从缓存中解析出一帧数据
    public synchronized BaseReply paseData() {
        // Returns null when no full frame is ready or a bad length was dropped, a FailReply when
        // leading bytes were discarded, and otherwise the parsed reply.
        if (bytesQueue.size() == 0) {
            return null;
        }

        // The header is 9 bytes long, and the length field sits at index 8 (plus index 7 for long
        // frames), so nothing can be checked before 9 bytes are queued.
        if (bytesQueue.size() < 9) {//帧头最少9位
            return null;
        }

        // Realigns on the next 48. For example, with queue [5, 7, 48, 1, ...] the 5 is polled,
        // indexOf then finds 48 at 1, one more byte (7) is polled, and the queue starts at 48.
        // With no 48 left, the queue is emptied.
        if (bytesQueue.get(0) != (byte) 48) {
            byte isErr = bytesQueue.poll();
            int n = bytesQueue.indexOf((byte) 48);
            if (n > -1) {
                for (int i = 0; i < n; i++) {
                    bytesQueue.poll();
                }
            }else{
                bytesQueue.clear();
            }
            return new FailReply("前导码1不对：" + isErr);
        }

        // Both bytes are dropped, including the valid 48, so the next call starts checking from
        // the old byte 2.
        if (bytesQueue.get(1) != (byte) 1) {
            byte tmp[] = new byte[2];
            tmp[0] = bytesQueue.poll();
            tmp[1] = bytesQueue.poll();
            return new FailReply("前导码2不对：" + tmp[0] + " " + tmp[1]);
        }

        // Drops the three header bytes checked so far.
        if (!Command.operationTypeContains(bytesQueue.get(2))) {
            for (int i = 0; i < 3; i++) {
                bytesQueue.poll();
            }
            return new FailReply("操作类型不对");
        }

        byte messageType = bytesQueue.get(3);
        // Drops the four header bytes checked so far.
        if (!Command.messageTypeContains(messageType)) {
            for (int i = 0; i < 4; i++) {
                bytesQueue.poll();
            }
            return new FailReply("消息类型不对");
        }

        int itemCount;
        // The length counts the 9-byte header but not the 2 CRC bytes. For type 16 with byte 8 =
        // 12, itemCount is 12; for type 32 with byte 7 = 1 and byte 8 = 4, itemCount is 260.
        if ((messageType & 0xFF) > 23) {//消息类型大于23时，长度占2个字节
            itemCount = (bytesQueue.get(7) & 0xFF) * 256 + (bytesQueue.get(8) & 0xFF);
        } else {
            itemCount = bytesQueue.get(8) & 0xFF;
        }

        // Drops the nine header bytes and returns null, which also ends onRead's loop for this
        // chunk.
        if (itemCount < 9) {//长度至少包含9位帧头，若解出来小于9则长度错误
            LogcatUtil.d("数据长度不对：" + itemCount);
            for (int i = 0; i < 9; i++) {
                bytesQueue.poll();
            }
            return null;
        }

        // The bytes are left untouched, so the next call rechecks the same header once more data
        // has arrived; itemCount 12 needs 14 queued bytes.
        if (bytesQueue.size() < (2 + itemCount)) {//同理因为是有crc位，所以至少要加2位
            LogcatUtil.d("数据长度不够");
            LogUtils.d("数据长度不够。。。" + bytesQueue.size());
            return null;
        }

        // From here exactly 2 + itemCount bytes are polled. dataSize is recomputed from the polled
        // fields, where data[3] is the same byte 7 used above.
        Frame frame = new Frame();

        frame.head1 = bytesQueue.poll();
        frame.head2 = bytesQueue.poll();
        frame.operationType = bytesQueue.poll();
        frame.messageType = bytesQueue.poll();
        for (int i = 0; i < frame.data.length; i++) {
            frame.data[i] = bytesQueue.poll();
        }
        frame.length = bytesQueue.poll();

        if ((frame.messageType & 0xFF) > 23) {//消息类型大于23时，长度占2个字节
            frame.dataSize = (frame.data[3] & 0xFF) * 256 + (frame.length & 0xFF);
        } else {
            frame.dataSize = frame.length & 0xFF;
        }

        // The rest of the frame is the payload after the header plus 2 CRC bytes: dataSize 12
        // gives 12 - 9 + 2 = 5 bytes.
        frame.otherData = new byte[frame.dataSize - 9 + 2];
        for (int i = 0; i < frame.otherData.length; i++) {
            frame.otherData[i] = bytesQueue.poll();
        }
        frame.merge();

        // On a CRC mismatch the frame is still run through paseReply, but that result is dropped.
        // The caller gets a FailReply only for newOtdrResultRawDataResponse, and null otherwise.
        if (!frame.check()) {
            LogUtils.e("校验失败！" + "\n数据类型(messageType)：" + frame.messageType + " " + frame.toString());
            paseReply(frame);
            if(frame.messageType == Command.newOtdrResultRawDataResponse){
                return new FailReply("消息类型不对");
            }
            return null;
        }
        System.out.println(">>>>>>xiaoxi");

        return paseReply(frame);
    }

    //region Frame类
    public class Frame {
        /**
         * Holds one frame split by position: bytes 0–1 preamble, 2 operation type, 3 message type,
         * 4–7 data, 8 length, then otherData ending in the two CRC bytes.
         */
        private byte head1, head2;
        private byte operationType, messageType;
        private byte length;
        private byte[] data = new byte[4];//最主要的数据区，长度固定的
        private byte[] otherData;   //剩余解析数据
        private byte[] tmpData;
        private int dataSize;

        //整合
        public void merge() {
            // Rebuilds the contiguous frame: dataSize 12 gives a 14-byte array, with otherData
            // copied in from index 9.
            tmpData = new byte[dataSize + 2];//由于数据区可能会变动，所以现有动态长度
            tmpData[0] = head1;//前导码1
            tmpData[1] = head2;//前导码2
            tmpData[2] = operationType;//操作类型
            tmpData[3] = messageType; //消息类型
            System.arraycopy(data, 0, tmpData, 4, data.length);//上码信息
            tmpData[8] = length;//长度
            //剩余信息和校验码
            System.arraycopy(otherData, 0, tmpData, 9, otherData.length);
        }

        //返回所有数据,包含两位校验位
        public byte[] getAllData() {
            // merge also runs here when it has not run yet, so toString works on any frame.
            if (tmpData == null) {//未整合时先整合
                merge();
            }
            return tmpData;
        }

        //验证tmpData的两个校验位数据是否和CRC运算后的一致
        public boolean check() {
            // The CRC covers the first dataSize bytes (header and payload). Its high byte must
            // equal the second-to-last byte and its low byte the last: crc 0x1A2B expects ...,
            // 0x1A, 0x2B.
            if (tmpData == null || tmpData.length == 0) {
                merge();
            }
            byte[] ret = new byte[dataSize];
            System.arraycopy(tmpData, 0, ret, 0, ret.length);
            int crc = CrcUtil.CRC16_Table(ret, dataSize);
            if (tmpData[tmpData.length - 2] == (byte) (crc >> 8) && tmpData[tmpData.length - 1] == (byte) crc) {
                //校验正确校验才正确
                return true;
            } else {
                LogcatUtil.e("校验失败的校验吗：" + ((byte) (crc >> 8) + 255) + " " + ((byte) crc + 255));
                LogcatUtil.d(crc + " " + (crc & 0xFFFF));
                LogcatUtil.d(StringUtil.bytesToHexString(ret));
                return false;

            }

        }


        @Override
        public String toString() {
            return "Frame:" + bytesToHexString(getAllData());
        }
    }
    //endregion


    //region 解析BaseReply
    private BaseReply paseReply(Frame frame) {

        // Creates the mapped class through its no-argument constructor. An unknown type or a
        // failed instantiation gives a FailReply; otherwise the reply parses the whole frame, CRC
        // bytes included.
        BaseReply ret = null;
        Class<?> type = replyTable.get(frame.messageType);
        if (type == null) {
            return new FailReply("找不到相应的类，数据类型为" + frame.messageType);
        }

        try {
            ret = (BaseReply) type.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (ret == null) {
            return new FailReply("初始化失败");
        }

        ret.paseData(frame.getAllData());
        LogcatUtil.d(ret.toString());
        return ret;
    }
    //endregion

    public String bytesToHexString(byte[] src) {
        // Returns null for null or empty input. Each byte becomes two lowercase hex digits with
        // zero padding, so 0x0A becomes "0a".
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
