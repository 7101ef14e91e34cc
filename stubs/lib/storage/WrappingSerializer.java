// Stand-in for the analytics SDK's buffering serializer wrapper (obfuscated in the served SDK).
package storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WrappingSerializer<T> implements FileSerializer<T> {
    public final FileSerializer<T> inner;

    public WrappingSerializer(FileSerializer<T> inner) {
        this.inner = inner;
    }

    @Override
    public T read(InputStream stream) throws IOException {
        return inner.read(new BufferedInputStream(stream));
    }

    @Override
    public void write(OutputStream stream, T value) throws IOException {
        BufferedOutputStream out = new BufferedOutputStream(stream);
        inner.write(out, value);
        out.flush();
    }
}
