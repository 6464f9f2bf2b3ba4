package com.brarero.sdk.util;

/**
 * CRC-16 (polynomial 0xA001 reflected, start 0xFFFF) over a frame, table driven.
 * The value is sent high byte first, and both directions use the same one.
 */
public class CrcUtil {
    private static final int[] TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
            TABLE[i] = crc;
        }
    }

    public static int CRC16_Table(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc = (crc >>> 8) ^ TABLE[(crc ^ data[i]) & 0xFF];
        }
        return crc & 0xFFFF;
    }
}
