/*
 * Extracts the AVC codec-specific data from a MediaFormat. It checks that the data begins with a
 * start code followed by an SPS, and returns the bytes after the SPS header byte.
 */
package com.ellelor.media.avc;

import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AvcCsdConverter {

    private static final byte[] SHORT_START_CODE = {0, 0, 1};
    private static final byte[] LONG_START_CODE = {0, 0, 0, 1};

    public static ByteBuffer extractCsd(MediaFormat format) {
        // Copying from a read-only view leaves the format's own buffer position untouched and
        // makes the result independent of it.
        ByteBuffer csd = format.getByteBuffer("csd-0").asReadOnlyBuffer();
        ByteBuffer copy = ByteBuffer.allocate(csd.limit()).order(csd.order());
        copy.put(csd);
        ((Buffer) copy).flip();

        skipStartCode(copy);

        // The first NAL unit must be an SPS (type 7 with any nal_ref_idc).
        byte startByte = copy.get();
        if (startByte != (byte) 0x67 && startByte != (byte) 0x27 && startByte != (byte) 0x47) {
            throw new IllegalStateException("");
        }

        // get() has already consumed the header byte, so the slice begins at the byte after it.
        return copy.slice();
    }

    // Consumes either a 3-byte or a 4-byte Annex B start code.
    private static void skipStartCode(ByteBuffer buffer) {
        // Needs at least three bytes, or four when the first three are not 00 00 01, or get throws
        // BufferUnderflowException. For example, 00 00 00 01 fails the short check and passes once
        // the fourth byte is read.
        byte[] shortCode = new byte[3];
        buffer.get(shortCode);

        if (Arrays.equals(shortCode, SHORT_START_CODE)) {
            return;
        }

        byte[] longCode = Arrays.copyOf(shortCode, 4);
        longCode[3] = buffer.get();
        if (!Arrays.equals(longCode, LONG_START_CODE)) {
            throw new IllegalStateException("AVC NAL start code does not found in csd.");
        }
    }
}
