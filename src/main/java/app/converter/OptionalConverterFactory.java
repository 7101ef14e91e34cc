/*
 * Lets Retrofit return Optional response types: for a type whose raw class is Optional, it asks
 * Retrofit for a converter of the type argument and wraps it so a null result becomes an empty
 * Optional.
 */
package app.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

import javax.annotation.Nullable;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

@IgnoreJRERequirement
public final class OptionalConverterFactory extends Converter.Factory {
  public static final Converter.Factory FACTORY = new OptionalConverterFactory();

  @Override
  public @Nullable Converter<ResponseBody, ?> responseBodyConverter(
      Type type, Annotation[] annotations, Retrofit retrofit) {
    // Returning null tells Retrofit this factory does not handle the type, so it goes on to the
    // next factory.
    if (getRawType(type) != Optional.class) {
      return null;
    }

    // For Optional<? extends User> this yields User, the type the delegate converter is looked up
    // for.
    Type innerType = getParameterUpperBound(0, (ParameterizedType) type);
    Converter<ResponseBody, Object> delegate = retrofit.responseBodyConverter(innerType, annotations);
    return new OptionalConverter<>(delegate);
  }

  @IgnoreJRERequirement
  public static final class OptionalConverter<T> implements Converter<ResponseBody, Optional<T>> {
    public final Converter<ResponseBody, T> delegate;

    public OptionalConverter(Converter<ResponseBody, T> delegate) {
      this.delegate = delegate;
    }

    @Override
    public Optional<T> convert(ResponseBody value) throws IOException {
      // A delegate returning null gives Optional.empty() instead of null.
      return Optional.ofNullable(delegate.convert(value));
    }
  }
}
