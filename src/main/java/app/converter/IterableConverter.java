/*
 * Writes each element of an iterable, in iteration order, through the element serializer; a null
 * iterable writes nothing and null elements are passed on unchanged.
 */
package app.converter;

import javax.annotation.Nullable;

public class IterableConverter extends ValueSerializer<Iterable<?>> {

    public final ValueSerializer<Object> elementConverter;

    public IterableConverter(ValueSerializer<Object> elementConverter) {

        this.elementConverter = elementConverter;
    }

    @Override
    public void write(ValueWriter writer, @Nullable Iterable<?> value) {

        if (value != null) {

            for (Object o : value) {

                elementConverter.write(writer, o);
            }
        }
    }
}
