package com.smile.android.wristbanddemo.utility;

/**
 * Byte and string conversions for logs.
 */
public class StringByteTrans {

    // Bytes as upper-case hex pairs separated by spaces, e.g. "0A FF".
    public static String byte2HexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
