/*
 * Converts device byte arrays into text: lowercase hex, zero-terminated UTF-8 text, upper-case
 * MACs joined by colon or dash, and dotted decimal IPs. Each converter turns null input into an
 * empty string instead of throwing.
 */
package com.brarero.sdk.util;

import java.nio.charset.StandardCharsets;

/**
 * 字节与文本的转换
 */
public class StringUtil {

    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        if (src != null) {
            for (byte b : src) {
                sb.append(byteToHexString(b));
            }
        }
        return sb.toString();
    }

    public static String byteToHexString(byte b) {
        // Masking with 0xFF turns (byte) 0xAB, which is -85, into 171 and so "ab", not the
        // sign-extended "ffffffab". The length check pads "a" to "0a".
        String hv = Integer.toHexString(b & 0xFF);
        return hv.length() < 2 ? "0" + hv : hv;
    }

    /**
     * Device text field: the bytes before the first zero.
     */
    public static String bytesToString(byte[] src) {
        if (src == null) {
            return "";
        }
        int end = 0;
        // Stops at the first zero byte, or at the end when there is none, so a full buffer with no
        // terminator is decoded whole.
        while (end < src.length && src[end] != 0) {
            end++;
        }
        return new String(src, 0, end, StandardCharsets.UTF_8);
    }

    public static String bytesToMac(byte[] src) {
        return join(src, ":");
    }

    public static String bytesToMac2(byte[] src) {
        return join(src, "-");
    }

    private static String join(byte[] src, String separator) {
        StringBuilder sb = new StringBuilder();
        if (src != null) {
            for (int i = 0; i < src.length; i++) {
                sb.append(i == 0 ? "" : separator).append(byteToHexString(src[i]).toUpperCase());
            }
        }
        return sb.toString();
    }

    public static String bytesToIP(byte[] src) {
        StringBuilder sb = new StringBuilder();
        if (src != null) {
            for (int i = 0; i < src.length; i++) {
                // Each byte is masked to 0..255, so (byte) 0xC0 prints 192. The array length sets
                // the number of dotted parts.
                sb.append(i == 0 ? "" : ".").append(src[i] & 0xFF);
            }
        }
        return sb.toString();
    }

    /**
     * True when a power text holds no reading: null, blank or zero.
     */
    public static boolean is0(String value) {
        if (value == null || value.trim().isEmpty()) {
            return true;
        }
        try {
            // "0", "0.0" and " -0 " all count as zero. Non-numeric text such as "abc" counts as a
            // reading and returns false.
            return Double.parseDouble(value.trim()) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
