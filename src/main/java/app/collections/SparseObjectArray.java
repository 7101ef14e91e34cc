package app.collections;

/**
 * SparseArrays map integers to Objects. Unlike a normal array of Objects,
 * there can be gaps in the indices.
 *
 * <p>Note that this container keeps its mappings in an array data structure,
 * using a binary search to find keys. Slots holding {@link #DELETED} count
 * as empty.</p>
 *
 * <p>It is possible to iterate over the items in this container using
 * {@link #keyAt(int)} and {@link #valueAt(int)}. Iterating over the keys using
 * <code>keyAt(int)</code> with ascending values of the index will return the
 * keys in ascending order, or the values corresponding to the keys in ascending
 * order in the case of <code>valueAt(int)</code>.</p>
 */
public class SparseObjectArray<E> implements Cloneable{
    /**
     * Identity sentinel. A slot holding it keeps its key for searching but reads as missing in
     * get() and can be reused by insert().
     */
    public static final Object DELETED = new Object();

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public SparseObjectArray() {
        int capacity = ContainerHelpers.idealIntArraySize(10);
        mKeys = new int[capacity];
        mValues = new Object[capacity];
    }

    /**
     * Puts a key/value pair, optimized for a key greater than all existing
     * keys; other keys go through {@link #insert(int, Object)}.
     */
    public void append(int key, E value) {
        int size = mSize;
        // Keys must stay strictly ascending for the binary search. A key not above the last one,
        // including a duplicate, goes through insert, which overwrites or places it.
        if (size != 0 && key <= mKeys[size - 1]) {
            insert(key, value);
            return;
        }

        // Grows only when full; all existing entries are copied before the new one is written at
        // index size.
        if (size >= mKeys.length) {
            int n = ContainerHelpers.idealIntArraySize(size + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
            System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

            mKeys = nkeys;
            mValues = nvalues;
        }

        mKeys[size] = key;
        mValues[size] = value;
        mSize = size + 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SparseObjectArray<E> clone() {
        try {
            SparseObjectArray<E> clone = (SparseObjectArray<E>) super.clone();
            // The arrays are cloned so puts on the copy don't write into this instance's storage.
            // The stored values themselves are shared.
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            // Cannot happen, since this class implements Cloneable.
            throw new AssertionError(cnse);
        }
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E get(int key) {
        return get(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    @SuppressWarnings("unchecked")
    public E get(int key, E valueIfKeyNotFound) {
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);
        // A DELETED slot counts as not found.
        if (i < 0 || mValues[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) mValues[i];
        }
    }

    /**
     * Returns the key the value at <code>index</code> maps to, where
     * <code>0 <= index < size()</code>
     */
    public int keyAt(int index) {
        return mKeys[index];
    }

    /**
     * Adds a mapping between the specified key and value,
     * overwriting the previous value mapped to the key if needed.
     */
    public void insert(int key, E value) {
        // A miss returns the complement of the insertion point. With keys {2, 5, 9}, searching 7
        // gives -3, and ~(-3) = 2.
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);

        if (i >= 0) {
            mValues[i] = value;
        } else {
            i = ~i;

            // The key falls between its neighbours, so reusing the DELETED slot keeps the order
            // without shifting.
            if (i < mSize && mValues[i] == DELETED) {
                mKeys[i] = key;
                mValues[i] = value;
                return;
            }

            if (mSize >= mKeys.length) {
                int n = ContainerHelpers.idealIntArraySize(mSize + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

                mKeys = nkeys;
                mValues = nvalues;
            }

            // The tail is shifted right by one to open slot i; this is skipped when i equals
            // mSize.
            if (mSize - i != 0) {
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }

            mKeys[i] = key;
            mValues[i] = value;
            mSize++;
        }
    }

    /**
     * Returns the number of key-value mappings that this SparseObjectArray
     * currently stores.
     */
    public int size() {
        // The count includes slots that hold DELETED.
        return mSize;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * <p>This implementation composes a string by iterating over its mappings. If
     * this map contains itself as a value, the string "(this Map)"
     * will appear in its place.
     */
    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }

        // 28 characters per entry is only an initial capacity; the builder grows as needed.
        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');
        for (int i=0; i<(mSize); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            // Slots holding DELETED are printed like any other value.
            Object value = valueAt(i);
            // Printing a self reference directly would recurse without end.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Returns the value stored at {@code index} such that
     * {@code 0 <= index < size()}.
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        return (E) mValues[index];
    }

    /**
     * Only the first mSize entries are meaningful, and their keys are ascending.
     */
    public int[] mKeys;
    public Object[] mValues;
    public int mSize;
}
