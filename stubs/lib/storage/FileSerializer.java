// Stand-in for the analytics SDK's data-file serializer interface (the served SDK only has it under
// obfuscated names). Used by ProfileStore's data-file role.
package storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileSerializer<T> {
    T read(InputStream stream) throws IOException;

    void write(OutputStream stream, T value) throws IOException;
}
