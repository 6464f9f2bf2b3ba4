/*
 * Turns big-endian device bytes into ints, shorts and floats, and formats power values with two
 * decimals. calculation chains byteArrayToInt2, a log10 conversion and format.
 */
package com.brarero.sdk.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数值换算（大端字节序）
 */
public class CalculationUtil {

    /**
     * Reads the first four bytes as a signed big-endian int, with b[0] highest. An array shorter
     * than four bytes throws ArrayIndexOutOfBoundsException.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
    }

    public static int byteArrayToInt2(byte[] b) {
        return (b[0] & 0xFF) << 8 | b[1] & 0xFF;
    }

    public static short bytesToShort(byte high, byte low) {
        return (short) ((high & 0xFF) << 8 | low & 0xFF);
    }

    public static float byteTofloat(byte[] b) {
        return Float.intBitsToFloat(byteArrayToInt(b));
    }

    public static String format(double value) {
        // Locale.US keeps a decimal point even where the default locale uses a comma.
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Raw 2-byte optical power in 0.1 uW to dBm; "0" when there is no light.
     */
    public static String calculation(byte[] raw) {
        int value = byteArrayToInt2(raw);
        // Example: bytes 0x03 0xE8 read as 1000, and 10 * log10(1000 / 10000.0) = -10, formatted
        // "-10.00". A raw 0 would give -Infinity, which is why it returns "0" instead.
        return value == 0 ? "0" : format(10 * Math.log10(value / 10000.0));
    }
}
