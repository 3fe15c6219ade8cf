package com.ellelor.findme.jobs;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's MediaCodec runs each queued input through a test codec into the output buffer of
 * the same index, but has no YUV Image of a buffer. This shadow gives one: a planar 4:2:0 image
 * over the codec's own buffer at the size of the codec's format. With {@link #install} the
 * extractor reads the picked file through the descriptor that the app opened, a test decoder
 * turns each 3-byte video sample (Y, U, V) into a frame whose luma is Y over its top-left three
 * quarters (in width and height) and 0 elsewhere, and a test encoder reports each frame it is
 * given as 9 bytes: width, height (little-endian shorts), the luma at the centre, at 7/8 across
 * the middle row and at 7/8 down the middle column, and the first U and V.
 */
@Implements(MediaCodec.class)
public class ContentCodecShadow extends ShadowMediaCodec {

    static final int WIDTH = 1920;
    static final int HEIGHT = 1080;

    @Implementation
    protected Image getImage(boolean input, int index) {
        MediaFormat format = input ? getInputFormat() : getOutputFormat();
        return new PlanarImage(getBuffer(input, index),
                format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
    }

    /**
     * The file holds a WIDTH x HEIGHT video track (its first videoBytes bytes) and an AAC track
     * (the rest). The encoder makes frames of outWidth x outHeight and gives codec data of the
     * given AVC profile.
     */
    static void install(File file, int videoBytes, int outWidth, int outHeight, int profile) throws IOException {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd"))).toString();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        byte[] bytes = Files.readAllBytes(file.toPath());
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT);
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000);
        ShadowMediaExtractor.addTrack(source, video, Arrays.copyOf(bytes, videoBytes));
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1),
                Arrays.copyOfRange(bytes, videoBytes, bytes.length));
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + WIDTH);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + HEIGHT);
        addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new CodecConfig(3, WIDTH * HEIGHT * 3 / 2, (in, out) -> {
            if (in.remaining() < 3) {
                return;
            }
            byte y = in.get(), u = in.get(), v = in.get();
            for (int i = 0; i < WIDTH * HEIGHT; i++) {
                out.put(i % WIDTH < WIDTH * 3 / 4 && i / WIDTH < HEIGHT * 3 / 4 ? y : 0);
            }
            for (int i = 0; i < WIDTH * HEIGHT / 2; i++) {
                out.put(i < WIDTH * HEIGHT / 4 ? u : v);
            }
        }));
        addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new CodecConfig(outWidth * outHeight * 3 / 2, 9, new CodecConfig.Codec() {
            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x67, (byte) profile, 0, 31}));
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                if (!in.hasRemaining()) {
                    return;
                }
                int middle = outHeight / 2 * outWidth;
                out.putShort((short) outWidth).putShort((short) outHeight)
                        .put(in.get(middle + outWidth / 2)).put(in.get(middle + outWidth * 7 / 8))
                        .put(in.get(outHeight * 7 / 8 * outWidth + outWidth / 2))
                        .put(in.get(outWidth * outHeight)).put(in.get(outWidth * outHeight * 5 / 4));
            }
        }));
    }

    /** Y, then U, then V, each row packed. */
    private static final class PlanarImage extends Image {
        private final Plane[] planes;
        private final int width;
        private final int height;

        PlanarImage(ByteBuffer buffer, int width, int height) {
            this.width = width;
            this.height = height;
            int luma = width * height;
            planes = new Plane[] {plane(buffer, 0, width, luma), plane(buffer, luma, width / 2, luma / 4),
                    plane(buffer, luma * 5 / 4, width / 2, luma / 4)};
            mIsImageValid = true;
        }

        private static Plane plane(ByteBuffer buffer, int offset, int rowStride, int size) {
            ByteBuffer whole = buffer.duplicate();
            whole.clear();
            whole.position(offset).limit(offset + size);
            ByteBuffer data = whole.slice();
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return data;
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }
}
