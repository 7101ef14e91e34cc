// Stand-in for the analytics SDK's codec of one data-file payload (obfuscated in the served SDK).
package storage;

public interface DataCodec<T> extends FileSerializer<T> {
}
