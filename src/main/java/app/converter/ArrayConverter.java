/*
 * Writes every element of any Java array, primitive or object, through the element serializer in
 * index order; a null value writes nothing.
 */
package app.converter;

import javax.annotation.Nullable;

public class ArrayConverter extends ValueSerializer<Object> {

    public final ValueSerializer<Object> elementConverter;

    public ArrayConverter(ValueSerializer<Object> elementConverter) {

        this.elementConverter = elementConverter;
    }

    @Override
    public void write(ValueWriter writer, @Nullable Object value) {

        if (value == null) {

            return;
        }

        // Reflection lets this one class handle int[], String[] and other array types alike.
        int length = java.lang.reflect.Array.getLength(value);

        for (int i = 0; i < length; i++) {

            Object o = java.lang.reflect.Array.get(value, i);

            elementConverter.write(writer, o);
        }
    }
}
