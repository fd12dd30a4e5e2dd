/*
 * Wraps a byte array and reads little-endian integers, floats and byte-per-char strings at given
 * offsets. Each read is at an absolute offset, and no cursor is kept.
 */
package com.pelneto.bullettrain.ECL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ByteCode {
    private final byte[] content;

    public ByteCode(byte[] content) {
        this.content = content;
    }

    /**
     * Builds the value little-endian: byte i is masked to 0..255 and shifted left by 8*i. For
     * example, bytes 0x34 0x12 with byteLength 2 give 0x1234. Lengths of 1 to 4 fit in the int
     * result.
     */
    public int getIntegerValue(int offset, int byteLength) {
        int acc = unsign(content[offset]);
        for(int i = 1; i < byteLength; i++) {
            acc |= unsign(content[offset+i]) << (8*i);
        }
        return acc;
    }

    /**
     * Same as the two-argument form with a fixed length of 4, so the top byte can make the result
     * negative.
     */
    public int getIntegerValue(int offset) {
        int acc = unsign(content[offset]);
        for(int i = 1; i < 4; i++) {
            acc |= unsign(content[offset+i]) << (8*i);
        }
        return acc;
    }

    public float getFloatValue(int offset, int byteLength) {
        // Arrays.copyOfRange pads with zero bytes when the range runs past the end of the array.
        byte[] floatBytes = sub(offset, offset+byteLength);

        // create a byte buffer wrapping the bytes,
        // make the byte order little-endian(!), and get a float number
        return ByteBuffer.wrap(floatBytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    public float getFloatValue(int offset) {
        byte[] floatBytes = sub(offset, offset+4);

        // create a byte buffer wrapping the 4 bytes,
        // make the byte order little-endian(!), and get a float number
        return ByteBuffer.wrap(floatBytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    public String getString(int offset, int stringLength) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < stringLength; i++) {
            result.append((char) content[offset + i]);
        }
        return result.toString();
    }

    public String getNullTerminatedString(int offset) {
        StringBuilder result = new StringBuilder();
        // Stops at the first zero byte, which is left out of the result. If no zero byte follows,
        // the index runs off the array and throws ArrayIndexOutOfBoundsException.
        for (int i = offset; content[i] != 0; i++) {
            result.append((char) content[i]);
        }
        return result.toString();
    }

    public char getCharAt(int offset) {
        return (char) content[offset];
    }

    /**
     * Masks a sign-extended byte back to 0..255, so -1 becomes 255.
     */
    public int unsign(int b) {
        return b & 255;
    }

    public int length() {
        return content.length;
    }

    public byte[] sub(int from, int to) {
        return Arrays.copyOfRange(content, from, to);
    }

    @Override
    public String toString() {
        return Arrays.toString(content);
    }
}
