/*
 * Returns the byte at absolute index zero without moving the buffer's position.
 */
package com.ellelor.media.avc;

import java.nio.ByteBuffer;

public class NalHeaderReader {
    public static byte readFirstByte(ByteBuffer buffer) {
        return buffer.get(0);
    }
}
