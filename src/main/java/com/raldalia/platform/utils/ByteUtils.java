/*
 * Converts between byte arrays and numbers using ByteBuffer's default big-endian order. Each
 * reader takes the leading bytes of the array and ignores any extra. A shorter array throws
 * BufferUnderflowException, and getByte on an empty array throws an index exception.
 */
package com.raldalia.platform.utils;

import java.nio.ByteBuffer;

/**
 * Big-endian conversions between byte arrays and Java numbers.
 */
public class ByteUtils {

    public static byte getByte(byte[] bytes) {
        return bytes[0];
    }

    public static short getShort(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getShort();
    }

    public static int getInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }

    public static float getFloat(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getFloat();
    }

    public static byte[] intToByteArray(int value) {
        // For example, 0x01020304 becomes {1, 2, 3, 4}.
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] floatToByteArray(float value) {
        return ByteBuffer.allocate(4).putFloat(value).array();
    }
}
