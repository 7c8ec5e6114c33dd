/*
 * Adapts Gson to tape's FileObjectQueue.Converter. Each queued object is written as UTF-8 JSON
 * text and read back into the class given at construction.
 */
package net.ixlalor.feedback.feedback;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stores each queue entry as JSON.
 */
public class GsonConverter<T> implements FileObjectQueue.Converter<T> {
    private final Gson mGson;
    private final Class<T> mType;

    public GsonConverter(Gson gson, Class<T> type) {
        mGson = gson;
        mType = type;
    }

    @Override
    public T from(byte[] bytes) {
        return mGson.fromJson(new String(bytes, StandardCharsets.UTF_8), mType);
    }

    @Override
    public void toStream(T object, OutputStream bytes) throws IOException {
        Writer writer = new OutputStreamWriter(bytes, StandardCharsets.UTF_8);
        mGson.toJson(object, writer);
        // Flushes without closing, because closing an OutputStreamWriter would also close the
        // queue's stream.
        writer.flush();
    }
}
