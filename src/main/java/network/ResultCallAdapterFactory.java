/*
 * Retrofit calls get once per PlayerApi method. A CompletableFuture return type yields a
 * BodyAdapter that knows the body type, and its adapt then runs for every call, wiring Retrofit's
 * callback to a fresh future.
 */
package network;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import java9.util.concurrent.CompletableFuture;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Runs each PlayerApi call on OkHttp's dispatcher and hands its body on as a CompletableFuture; an
 * answer other than 2xx completes it with HttpException, and cancelling it cancels the call.
 */
public final class ResultCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so it tries the
        // next one.
        if (getRawType(returnType) != CompletableFuture.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("CompletableFuture return type must be parameterized");
        }
        // The type argument is the body type: CompletableFuture<PlaylistModel> gives
        // PlaylistModel, and CompletableFuture<Void> gives Void.
        return new BodyAdapter<>(getParameterUpperBound(0, (ParameterizedType) returnType));
    }

    static final class BodyAdapter<R> implements CallAdapter<R, CompletableFuture<R>> {
        private final Type responseType;

        BodyAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public CompletableFuture<R> adapt(final Call<R> call) {
            // The subclass forwards cancellation to the HTTP call only for cancel(true);
            // cancel(false) only marks the future cancelled and lets the request run.
            final CompletableFuture<R> future = new CompletableFuture<R>() {
                @Override
                public boolean cancel(boolean mayInterruptIfRunning) {
                    if (mayInterruptIfRunning) {
                        call.cancel();
                    }
                    return super.cancel(mayInterruptIfRunning);
                }
            };
            call.enqueue(new Callback<R>() {
                @Override
                public void onResponse(Call<R> call, Response<R> response) {
                    // Callers learn a non-2xx status only through the HttpException cause.
                    // onFailure covers transport errors such as a refused connection.
                    if (response.isSuccessful()) {
                        future.complete(response.body());
                    } else {
                        future.completeExceptionally(new HttpException(response));
                    }
                }

                @Override
                public void onFailure(Call<R> call, Throwable t) {
                    future.completeExceptionally(t);
                }
            });
            return future;
        }
    }
}
