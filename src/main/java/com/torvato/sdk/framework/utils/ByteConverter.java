package com.torvato.sdk.framework.utils;

/**
 * a utility for converting bytes
 */
public class ByteConverter {

    public static byte[] intToBytes(int tmp) {
        byte[] ret = new byte[4];
        ret[3] = (byte) (tmp % 256);
        tmp = tmp >> 8;
        ret[2] = (byte) (tmp % 256);
        tmp = tmp >> 8;
        ret[1] = (byte) (tmp % 256);
        tmp = tmp >> 8;
        ret[0] = (byte) (tmp % 256);

        return ret;
    }

}
