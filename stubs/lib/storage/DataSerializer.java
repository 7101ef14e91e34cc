// Stand-in for the analytics SDK's data-file serializer (obfuscated in the served SDK): a header of
// the file's name and format id, then the codec's payload.
package storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataSerializer<T> implements FileSerializer<T> {
    public final String name;
    public final int id;
    public final DataCodec<T> codec;

    public DataSerializer(String name, int id, DataCodec<T> codec) {
        this.name = name;
        this.id = id;
        this.codec = codec;
    }

    @Override
    public T read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        if (!name.equals(in.readUTF()) || in.readInt() != id) {
            throw new IOException("Unexpected data file header");
        }
        return codec.read(in);
    }

    @Override
    public void write(OutputStream stream, T value) throws IOException {
        DataOutputStream out = new DataOutputStream(stream);
        out.writeUTF(name);
        out.writeInt(id);
        codec.write(out, value);
        out.flush();
    }
}
