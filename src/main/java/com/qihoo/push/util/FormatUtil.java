/*
 * Converts between Java primitives and their big-endian byte form, and decodes a whole byte array
 * as UTF-8 text. The read methods copy bytes one by one into a fresh ByteBuffer and read the value
 * back from index 0. The *ToBytes methods return the buffer's backing array.
 */
package com.qihoo.push.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FormatUtil {

    public static final String TAG = "FormatUtil";

    /**
     * Reads buffer[startIndex] as the high byte, so {0x01, 0x02} gives 0x0102 = 258. startIndex +
     * 1 must lie inside the array or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static short readShort(byte[] buffer, int startIndex) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put(buffer[startIndex]);
        byteBuffer.put(buffer[startIndex + 1]);
        short result = byteBuffer.getShort(0);
        return result;
    }

    /**
     * Needs eight bytes from startIndex; the first is the most significant, and its top bit sets
     * the sign.
     */
    public static long readLong(byte[] buffer, int startIndex) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put(buffer[startIndex + 0]);
        byteBuffer.put(buffer[startIndex + 1]);
        byteBuffer.put(buffer[startIndex + 2]);
        byteBuffer.put(buffer[startIndex + 3]);
        byteBuffer.put(buffer[startIndex + 4]);
        byteBuffer.put(buffer[startIndex + 5]);
        byteBuffer.put(buffer[startIndex + 6]);
        byteBuffer.put(buffer[startIndex + 7]);
        long result = byteBuffer.getLong(0);
        return result;
    }

    /**
     * The value is signed, so {0xFF, 0xFF, 0xFF, 0xFE} gives -2.
     */
    public static int readInt(byte[] buffer, int startIndex) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put(buffer[startIndex + 0]);
        byteBuffer.put(buffer[startIndex + 1]);
        byteBuffer.put(buffer[startIndex + 2]);
        byteBuffer.put(buffer[startIndex + 3]);

        int result = byteBuffer.getInt(0);
        return result;
    }
    
    public static byte[] shortToBytes(short value ) {
    	ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putShort(value);
        ((Buffer) buffer).flip();
        return buffer.array();
    }
    
    public static byte[] intToBytes(int  value) {

        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(value);
        ((Buffer) buffer).flip();
        return buffer.array();

    }

    public static byte[] longToBytes(long value) {

        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.order(ByteOrder.BIG_ENDIAN);
        buf.putLong(value);
        ((Buffer) buf).flip();
        return buf.array();
    }

    public static  String bytesToString(final byte[] bytes){
         // A null array throws NullPointerException here. An empty array makes the first read
         // return -1, so "" is returned.
         InputStream in = new ByteArrayInputStream(bytes);
         // One buffer for the whole input, so no UTF-8 character is split between two reads.
         byte[] buf = new byte[bytes.length];
         int len = 0;
         String result = "";
         try {
             while ((len = in.read(buf)) != -1) {
                 result += new String(buf, 0, len, "utf-8");
         }
         } catch (IOException e) {
             Logger.logException(TAG, e);
         }
         return result;
    }
}
