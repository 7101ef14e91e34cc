/*
 * Lets one Retrofit instance read XML for some PlayerApi methods and JSON for others. A marker
 * annotation tags each method, and the map sends each marker to the converter factory for that
 * format.
 */
package network;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads each answer with the converter named by the annotation on its PlayerApi method.
 */
public final class AnnotatedConverterFactory extends Converter.Factory {

    /**
     * Runtime retention is required for both markers, since Retrofit reads a method's annotations
     * by reflection when it builds the converter.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Xml {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Json {
    }

    public final Map<Class<? extends Annotation>, Converter.Factory> factories;

    public AnnotatedConverterFactory(Map<Class<? extends Annotation>, Converter.Factory> factories) {
        this.factories = factories;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The first annotation found in the map wins, and the whole array is passed on so the
        // chosen factory sees the same method. Returning null lets Retrofit ask its next converter
        // factory, as for a method with neither marker.
        for (final Annotation annotation : annotations) {
            final Converter.Factory factory = factories.get(annotation.annotationType());
            if (factory != null) {
                return factory.responseBodyConverter(type, annotations, retrofit);
            }
        }
        return null;
    }
}
