/*
 * Builds outgoing request frames. Each subclass fixes an operation code and a message type in its
 * constructor and may set reserved bytes or a data payload. getSignal then writes the two header
 * bytes, the operation, the message type, the reserved bytes, a length byte, any payload and a
 * CRC16. setReserved and setData must run before getSignal for their bytes to appear, and
 * isAddData records whether a payload was given.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.serviceread.IServiceReadMsg;
import com.brarero.sdk.util.CrcUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BaseSignal implements IBaseSignal, IServiceReadMsg {
    private byte messageType;
    private int operationType;
    private byte[] reserved;
    private byte[] data;
    private boolean isAddData = false;

    public BaseSignal(int optionType, byte messageType) {
        operationType = optionType;
        this.messageType = messageType;
    }

    public void setData(byte[] data) {
        this.data = data;
        isAddData = true;
    }

    private byte[] getData() {
        return data;
    }

    public byte getMessageType() {
        return messageType;
    }

    /**
     * Passes 0 to 5 through as a byte, and any other operation value is sent as 0.
     */
    private byte getOperationType() {
        if (operationType == 0) {
            return 0x00;
        } else if (operationType == 1) {
            return 0x01;
        } else if (operationType == 2) {
            return 0x02;
        } else if (operationType == 3) {
            return 0x03;
        } else if (operationType == 4) {
            return 0x04;
        } else if (operationType == 5) {
            return 0x05;
        }
        return 0x00;
    }

    public int getOperation() {
        return operationType;
    }

    /**
     * Null or empty reserved bytes fall back to four zeros, so the frame keeps a four-byte
     * reserved field.
     */
    public byte[] getRetain() {
        if (reserved == null || reserved.length == 0) {
            reserved = new byte[]{0x00, 0x00, 0x00, 0x00};
        }
        return reserved;
    }

    public void setReserved(byte[] bytes) {
        reserved = bytes;
    }

    public byte[] getHead() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head1());
        out.write(head2());
        out.write(getOperationType());
        return out.toByteArray();
    }

    @Override
    public byte[] getSignal() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            output.write(getHead());
            output.write(getMessageType());

            output.write(getRetain());

            if (isAddData) {
                // The length covers every byte up to the end of the payload but not the CRC: eight
                // bytes so far with four reserved bytes, plus this byte, plus the payload, e.g. 8
                // + 1 + 1 = 10.
                output.write(output.toByteArray().length + 1 + getData().length);
                output.write(getData());
            } else {
                output.write(output.toByteArray().length + 1);
            }
            // CRC16 covers the whole frame so far and is appended high byte first.
            int crc16 = CrcUtil.CRC16_Table(output.toByteArray(), (byte) output.size());
            output.write((byte) (crc16 >> 8));
            output.write((byte) crc16);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }

    private byte head2() {
        return 0x01;
    }

    private byte head1() {
        return 0x30;
    }
}
