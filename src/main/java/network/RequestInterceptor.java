/*
 * Passes each request down the OkHttp chain unchanged and returns whatever response the rest of
 * the chain produces.
 */
package network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The app's own interceptor on every call to the player. The code gives no trace of a header it
 * adds, so the request goes out as built.
 */
public final class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
