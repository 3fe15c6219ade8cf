package com.ellelor.findme.repo.multipart;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file part of a multipart request, read from disk as it is written, under the form name
 * given. The media type follows the file's extension.
 */
public class FileProgressRequestBody extends RequestBody {

    private final String name;

    private final File file;

    public FileProgressRequestBody(String name, File file) {
        this.name = name;
        this.file = file;
    }

    /**
     * The key for a @PartMap entry that carries a file: Retrofit writes the key into
     * form-data; name="KEY", so this key closes the name and adds the file name, e.g.
     * image"; filename="a.jpg.
     */
    public static String contentDisposition(String name, String fileName) {
        return name + "\"; filename=\"" + fileName;
    }

    /**
     * This body as a part for a @Part MultipartBody.Part parameter.
     */
    public MultipartBody.Part getPart() {
        return MultipartBody.Part.createFormData(name, file.getName(), this);
    }

    @Override
    public MediaType contentType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return MediaType.parse(type == null ? "application/octet-stream" : type);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try (Source source = Okio.source(file)) {
            sink.writeAll(source);
        }
    }
}
