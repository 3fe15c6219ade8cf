package com.ellelor.findme.repo.multipart;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A text part of a multipart request, sent as UTF-8 plain text. A null text is sent empty.
 */
public class TextRequestBody extends RequestBody {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");

    private final byte[] bytes;

    public TextRequestBody(String text) {
        this.bytes = (text == null ? "" : text).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public MediaType contentType() {
        return TEXT;
    }

    @Override
    public long contentLength() {
        return bytes.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(bytes);
    }
}
