/*
 * Splits an int into four big-endian bytes, most significant first; for example 0x01020304 becomes
 * {1, 2, 3, 4}.
 */
package com.torvato.sdk.framework.utils;

/**
 * a utility for converting bytes
 */
public class ByteConverter {

    public static byte[] intToBytes(int value) {
        byte[] ret = new byte[4];
        ret[3] = (byte) (value % 256);
        value = value >> 8;
        ret[2] = (byte) (value % 256);
        value = value >> 8;
        ret[1] = (byte) (value % 256);
        value = value >> 8;
        ret[0] = (byte) (value % 256);

        return ret;
    }

}
