/*
 * Feeds AvcCsdConverter.extractCsd a MediaFormat whose csd-0 buffer holds hand-made bytes. It then
 * checks what comes back, or that IllegalStateException is thrown.
 */
package com.ellelor.media.avc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvcCsdConverterTest {

    private static MediaFormat formatWithCsd(byte... csd) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
        return format;
    }

    @Test
    public void extractsWhatFollowsTheSpsHeaderAfterEitherStartCode() {
        // After the three-byte start code 0,0,1 comes the header byte 0x67, which is skipped; 0x42
        // and 0x1f remain, giving 2 bytes that start with 0x42.
        ByteBuffer shortCode = AvcCsdConverter.extractCsd(formatWithCsd((byte) 0, (byte) 0, (byte) 1, (byte) 0x67, (byte) 0x42, (byte) 0x1f));
        assertEquals(2, shortCode.remaining());
        assertEquals(0x42, shortCode.get(0));

        // With the four-byte start code 0,0,0,1 and header byte 0x27, only 0x4d remains.
        ByteBuffer longCode = AvcCsdConverter.extractCsd(formatWithCsd((byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0x27, (byte) 0x4d));
        assertEquals(1, longCode.remaining());
        assertEquals(0x4d, longCode.get(0));
    }

    @Test
    public void refusesCsdWithoutStartCodeOrSps() {
        // The first buffer has no start code at its front. The second has a start code followed by
        // header byte 0x68, which the converter refuses.
        assertThrows(IllegalStateException.class,
                () -> AvcCsdConverter.extractCsd(formatWithCsd((byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 0x67)));
        assertThrows(IllegalStateException.class,
                () -> AvcCsdConverter.extractCsd(formatWithCsd((byte) 0, (byte) 0, (byte) 1, (byte) 0x68, (byte) 0x42)));
    }
}
