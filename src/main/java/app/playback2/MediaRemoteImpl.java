/*
 * Implements MediaRemote over HTTP. The constructor builds an OkHttp client with timeouts and
 * optional credentials, then a Retrofit PlayerApi proxy whose converter is chosen per call between
 * XML and JSON. Each command issues one PlayerApi request and pipes its outcome through a handle
 * stage, then a map or compose stage built from numbered ResultAdapter, PlaylistCallbackAdapter or
 * VolumeStepCallback objects that receive this instance. The mutable fields status, savedVolume
 * and sessionId are shared by the volume, mute and playlist methods. handleError turns failures
 * into the app's exception types, and cancelAll aborts every call.
 */
package app.playback2;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import exceptions.HostNotFoundException;
import exceptions.NetworkException;
import exceptions.ServerCommunicationException;
import exceptions.UnauthorizedException;

import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.ConsoleStatusModel;
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.BiFunction;

import network.AnnotatedConverterFactory;
import network.ClientCache;
import network.CredentialAuthenticator;
import network.PlayerApi;
import network.RequestInterceptor;
import network.ResultCallAdapterFactory;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.HttpException;

import validation.HostValidator;

import app.model.ItemResult;
import app.model.ListPage;
import app.model.ScanState;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MediaRemoteImpl implements MediaRemote
{
    public final String baseUrl;
    /**
     * Like baseUrl, but it embeds URI-encoded username:password@ when both are non-empty and
     * always ends in a slash; only getStreamUri uses it, so the stream link carries the
     * credentials inside the URL.
     */
    public final String authBaseUrl;
    public final OkHttpClient httpClient;

    /**
     * Read by volumeUp, volumeDown, toggleMute and restoreVolume; while it is null the first three
     * fetch status before acting, whereas restoreVolume dereferences it directly and needs it
     * non-null.
     */
    public ConsoleStatusModel status = null;
    public int playlistSize = -1;
    /**
     * Level to return to when unmuting; it starts at 0xFF, the same ceiling volumeUp clamps to.
     */
    public int savedVolume = 0xFF;
    /**
     * Set by a field initializer, which runs before the constructor body; refreshSessionId
     * replaces it and fetchPlaylist sends it.
     */
    public String sessionId = generateSessionId();
    public final ClientCache cache = new ClientCache();
    public final PlayerApi api;

    /**
     * Credentials are used only when both username and password are non-empty; if either is
     * missing, no authenticator is installed and authBaseUrl carries no user info.
     */
    public MediaRemoteImpl(final String host, final String username, final String password)
    {
        final CredentialAuthenticator credentials = !HostValidator.isEmpty(username) && !HostValidator.isEmpty(password)
                ? new CredentialAuthenticator(username, password)
                : null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        final TimeUnit unit = TimeUnit.SECONDS;
        // The 45 s whole-call limit bounds the sum of the connect, write and read phases, which
        // could otherwise reach 10 + 10 + 30 s per attempt plus any authenticator retries.
        clientBuilder.callTimeout(45L, unit);
        clientBuilder.readTimeout(30L, unit);
        clientBuilder.writeTimeout(10L, unit);
        clientBuilder.connectTimeout(10L, unit);
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE keeps the interceptor in the chain but logs nothing, so bodies and auth
        // headers are not written out.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        clientBuilder.addInterceptor(interceptor);
        clientBuilder.addInterceptor(new RequestInterceptor());
        if (credentials != null) {
            clientBuilder.authenticator(credentials);
        }
        httpClient = clientBuilder.build();

        baseUrl = "http://" + host;
        final String auth;
        if (HostValidator.isEmpty(username) || HostValidator.isEmpty(password)) {
            auth = "http://";
        }
        else {
            auth = "http://" + Uri.encode(username) + ":" + Uri.encode(password) + "@";
        }
        authBaseUrl = auth + host + "/";

        // JSON converter setup
        final HashMap instanceCreators = new HashMap<>();
        final ArrayList adapters = new ArrayList<>();
        final ArrayList hierarchyAdapters = new ArrayList<>();
        final ArrayList allAdapters = new ArrayList<>(hierarchyAdapters.size() + adapters.size() + 3);
        allAdapters.addAll(adapters);
        Collections.reverse(allAdapters);
        final ArrayList reversedHierarchyAdapters = new ArrayList<>(hierarchyAdapters);
        Collections.reverse(reversedHierarchyAdapters);
        allAdapters.addAll(reversedHierarchyAdapters);
        // Lenient mode lets the JSON converter read loosely formed responses instead of failing
        // the call.
        final Gson gson = new GsonBuilder().setLenient().create();

        // XML or JSON conversion is chosen per call by annotation
        final Map converters = new LinkedHashMap<>();
        final TikXmlConverterFactory xmlFactory = TikXmlConverterFactory.create();
        if (xmlFactory == null) {
            throw new NullPointerException("factory is null");
        }
        converters.put(AnnotatedConverterFactory.Xml.class, xmlFactory);
        converters.put(AnnotatedConverterFactory.Json.class, GsonConverterFactory.create(gson));
        final AnnotatedConverterFactory converterFactory = new AnnotatedConverterFactory(converters);

        // Build the service proxy
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        final ArrayList converterFactories = new ArrayList<>();
        final ArrayList callAdapterFactories = new ArrayList<>();
        if (baseUrl == null) {
            throw new NullPointerException("baseUrl == null");
        }
        final HttpUrl url = HttpUrl.get(baseUrl);
        final List<String> segments = url.pathSegments();
        if (!"".equals(segments.get(segments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + url);
        }
        converterFactories.add(converterFactory);
        callAdapterFactories.add(new ResultCallAdapterFactory());
        final ArrayList allCallAdapterFactories = new ArrayList<>(callAdapterFactories);
        final ArrayList allConverterFactories = new ArrayList<>(converterFactories.size() + 1);
        allConverterFactories.addAll(converterFactories);
        retrofitBuilder.client(httpClient).baseUrl(url);
        allConverterFactories.forEach(factory -> retrofitBuilder.addConverterFactory((Converter.Factory) factory));
        allCallAdapterFactories.forEach(factory -> retrofitBuilder.addCallAdapterFactory((CallAdapter.Factory) factory));
        final Retrofit retrofit = retrofitBuilder.build();
        // These checks fail fast if PlayerApi is not a standalone interface, before the proxy is
        // created.
        if (!PlayerApi.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (PlayerApi.class.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }

        api = retrofit.create(PlayerApi.class);
    }

    @Override
    public CompletableFuture<ScanState> volumeUp()
    {
        // With no status the current volume is unknown, so status is fetched first and
        // ResultAdapter 4 continues from it; otherwise one step is 16, for example 250 + 16 = 266,
        // which clamps to 255.
        if (status == null) {
            return fetchStatus().thenCompose(new ResultAdapter(this, 4));
        }
        else {
            return setVolume(Math.min(status.volume + 16, 0xFF));
        }
    }

    @Override
    public CompletableFuture<ListPage> insertItem(final String path, final String title, final int position)
    {
        // Appends with the same request enqueueLast uses, then hands position to
        // VolumeStepCallback; each stage waits on the previous one, so the later stages run only
        // after the append request has completed and been handled.
        return api.enqueueLast(path, title).handle(new ResultAdapter(this, 0)::handle)
            .thenApply(new VolumeStepCallback(this, position, 0))
            .handle(new ResultAdapter(this, 1)::handle).thenCompose(new ResultAdapter(this, 2));
    }

    /**
     * The shared status request: getStatus returns it as is, and volumeUp, volumeDown, toggleMute
     * and getPlayState build on it.
     */
    public final CompletableFuture<ScanState> fetchStatus()
    {
        return api.status().handle(new ResultAdapter(this, 9)::handle)
            .thenApply(new ResultAdapter(this, 10));
    }

    /**
     * Serves as the outcome half of a handle stage. With no error it passes val through unchanged;
     * otherwise it classifies err and throws, so the future fails with one of the app's exception
     * types. Branch order matters because later checks match supertypes of earlier ones.
     */
    public final <T> T handleError(final T val, final Throwable err)
    {
        if (err != null) {
            // Cancels the calls but keeps the dispatcher's threads, so this remote still serves
            // the next request.
            httpClient.dispatcher().cancelAll();
            if (err instanceof HttpException) {
                // 401 means the server refused the credentials; every other HTTP status, for
                // example 404 or 500, becomes ServerCommunicationException.
                if (((HttpException) err).code() == 401) {
                    throw new UnauthorizedException(baseUrl, err);
                }
                throw new ServerCommunicationException(baseUrl, err);
            }
            else if (err instanceof SocketTimeoutException || err instanceof SocketException && !(err instanceof ConnectException)) {
                throw new ServerCommunicationException(baseUrl, err);
            }
            else if (err instanceof UnknownHostException || err instanceof ConnectException) {
                throw new HostNotFoundException(baseUrl, err);
            }
            else if (err instanceof IOException) {
                throw new NetworkException(err);
            }
            // Some runtime exception not handled by the above
            else if (err instanceof RuntimeException) {
                err.printStackTrace();
                throw (RuntimeException)err;
            }
        }
        return val;
    }

    ////////////////////////
    /// Public interface ///
    ////////////////////////

    @Override
    public void cancelAll()
    {
        // Holding the dispatcher's monitor keeps its queued and running lists from changing
        // between the two loops.
        final String tag = MediaRemoteImpl.class.getSimpleName();
        Log.i(tag, "Cancelling all network calls");
        final Dispatcher dispatcher = httpClient.dispatcher();
        synchronized (dispatcher) {
            for (final Call call : dispatcher.queuedCalls()) {
                call.cancel();
            }
            for (final Call call : dispatcher.runningCalls()) {
                call.cancel();
            }
        }
        // Unlike handleError, this also shuts down the client's executor, stopping its threads
        // rather than only the calls.
        httpClient.dispatcher().executorService().shutdownNow();
    }

    @Override
    public CompletableFuture<ScanState> volumeDown()
    {
        if (status == null) {
            // Mirrors volumeUp: for example 10 - 16 = -6, which clamps to 0, the bottom of the
            // 0..0xFF range.
            return fetchStatus().thenCompose(new ResultAdapter(this, 3));
        } else {
            return setVolume(Math.max(status.volume - 16, 0));
        }
    }

    @Override
    public CompletableFuture<Integer> getPlayState()
    {
        // thenApplyAsync runs PlaylistCallbackAdapter 16 on the future's default async executor,
        // not on the thread that completed the status request.
        return fetchStatus().thenApplyAsync(new PlaylistCallbackAdapter(this, 16));
    }

    // Search
    // ============================================================

    @Override
    public CompletableFuture<ItemResult> search(final String hint, final boolean fuzzy)
    {
        final String mode = fuzzy ? "searchf://" : "search://";
        return api.list(mode + hint, 0, 0)
            .handle(new ResultAdapter(this, 13)::handle)
            .thenApply(new ResultAdapter(this, 14));
    }

    @Override
    public CompletableFuture<ItemResult> searchSimple(final String hint)
    {
        // Sends the hint as the list path with no search prefix, so it is listed exactly as given.
        return api.list(hint, 0, 0)
            .handle(new ResultAdapter(this, 23)::handle)
            .thenApply(new ResultAdapter(this, 24));
    }

    @Override
    public CompletableFuture<Void> clearQueue()
    {
        // Has only a handle stage and no mapping stage, so the result is whatever
        // PlaylistCallbackAdapter 15 returns from handle.
        return api.clear().handle((BiFunction) new PlaylistCallbackAdapter(this, 15)::handle);
    }

    @Override
    public CompletableFuture<ListPage> enqueueLast(final String path, final String title)
    {
        return api.enqueueLast(path, title)
            .handle(new PlaylistCallbackAdapter(this, 1)::handle)
            .thenCompose(new PlaylistCallbackAdapter(this, 2));
    }

    @Override
    public Uri getDownloadUri(final String path)
    {
        final String url;
        if (HostValidator.isEmpty(path)) {
            url = "";
        } else {
            url = baseUrl + "/download?path=" + HostValidator.encode(path);
        }
        return Uri.parse(url);
    }

    @Override
    public CompletableFuture<ScanState> getStatus()
    {
        return fetchStatus();
    }

    @Override
    public CompletableFuture<ScanState> setVolumeFraction(final double val)
    {
        // Maps a 0..1 fraction onto 0..0xFF with rounding: 0.5 gives 127.5, which rounds to 128.
        // The value is not clamped, so 1.2 sends 306.
        return setVolume((int)Math.round(val * 0xFF));
    }

    @Override
    public void refreshSessionId()
    {
        // Only requests made after this see the new id; requests already sent keep the old one.
        sessionId = generateSessionId();
    }

    /**
     * Backs getPlaylist, and is the only request here that sends sessionId.
     */
    public final CompletableFuture<ListPage> fetchPlaylist()
    {
        return api.playlist(sessionId)
            .handle(new PlaylistCallbackAdapter(this, 11)::handle)
            .thenApply(new PlaylistCallbackAdapter(this, 12));
    }

    // Mutes, or restores the volume saved before muting
    public final CompletableFuture<ScanState> restoreVolume()
    {
        // Needs status non-null, which toggleMute ensures by fetching first. For example, volume
        // 120 saves 120 and sends 0; a later call at volume 0 sends the saved 120.
        int newVolume = status.volume;
        if (newVolume == 0) {
            // A saved level of 0 would make unmuting silent, so it is replaced by full volume
            // 0xFF.
            if (savedVolume == 0) {
                savedVolume = 0xFF;
            }
            newVolume = savedVolume;
        }
        else {
            savedVolume = newVolume;
            newVolume = 0;
        }
        return setVolume(newVolume);
    }

    /**
     * Draws ten letters from A to Z, each with nextInt(26) on a SecureRandom, giving 26^10
     * possible ids; it reads no fields, so it can run from the field initializer.
     */
    public final String generateSessionId()
    {
        final Random random = new SecureRandom();
        String id = "";
        for (int i = 0; i < 10; ++i) {
            id += (char)('A' + random.nextInt('Z' - 'A' + 1));
        }
        return id;
    }

    /**
     * Returns a null Void so it can serve as a function in a future chain; an interrupt during the
     * sleep surfaces as IllegalStateException rather than a checked exception.
     */
    public final Void sleepMillis(final long ms)
    {
        try {
            TimeUnit.MILLISECONDS.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    @Override
    public CompletableFuture<ScanState> pause()
    {
        // The outcome passes through ResultAdapter 29's handle, then the stage composed by
        // PlaylistCallbackAdapter 0 supplies the ScanState.
        return api.pause().handle(new ResultAdapter(this, 29)::handle)
            .thenCompose(new PlaylistCallbackAdapter(this, 0));
    }

    @Override
    public CompletableFuture<ScanState> rewind()
    {
        // Five chained stages alternate map and compose; each compose waits for the future its
        // adapter returns before the next stage runs.
        return api.rewind().handle(new PlaylistCallbackAdapter(this, 4)::handle)
            .thenApply(new PlaylistCallbackAdapter(this, 5))
            .thenCompose(new PlaylistCallbackAdapter(this, 6))
            .thenApply(new PlaylistCallbackAdapter(this, 7))
            .thenCompose(new PlaylistCallbackAdapter(this, 8));
    }

    @Override
    public CompletableFuture<ScanState> resume()
    {
        // Sends the same play request as play, but resolves to a ScanState through
        // PlaylistCallbackAdapter 14 rather than to a ListPage.
        return api.play()
            .handle(new PlaylistCallbackAdapter(this, 13)::handle)
            .thenCompose(new PlaylistCallbackAdapter(this, 14));
    }

    @Override
    public CompletableFuture<ListPage> play()
    {
        return api.play().handle(new ResultAdapter(this, 7)::handle)
            .thenCompose(new ResultAdapter(this, 8));
    }

    @Override
    public CompletableFuture<ListPage> playAt(final int index)
    {
        // Stops playback first. Because thenCompose waits, VolumeStepCallback receives index only
        // after the stop request has been handled, and the two following handle/compose pairs run
        // strictly after it.
        return api.stop().handle(new PlaylistCallbackAdapter(this, 19)::handle)
            .thenCompose(new VolumeStepCallback(this, index, 1))
            .handle(new PlaylistCallbackAdapter(this, 20)::handle)
            .thenCompose(new PlaylistCallbackAdapter(this, 21))
            .handle(new PlaylistCallbackAdapter(this, 22)::handle)
            .thenCompose(new PlaylistCallbackAdapter(this, 23));
    }

    @Override
    public CompletableFuture<ScanState> seek(final float position)
    {
        // position is sent as given, with no range check here.
        return api.seek(position)
            .handle(new PlaylistCallbackAdapter(this, 24)::handle)
            .thenCompose(new PlaylistCallbackAdapter(this, 25));
    }

    @Override
    public CompletableFuture<ListPage> enqueueNext(final String path, final String title)
    {
        return api.enqueueNext(path, title)
            .handle(new PlaylistCallbackAdapter(this, 9)::handle)
            .thenCompose(new PlaylistCallbackAdapter(this, 10));
    }

    @Override
    public CompletableFuture<ListPage> removeItem(final int index)
    {
        return api.remove(index)
            .handle(new PlaylistCallbackAdapter(this, 26)::handle)
            .thenCompose(new PlaylistCallbackAdapter(this, 27));
    }

    @Override
    public CompletableFuture<ScanState> setVolume(final int val)
    {
        // val goes to the server without a check here; volumeUp, volumeDown and restoreVolume keep
        // it within 0..0xFF.
        return api.setVolume(val).handle(new ResultAdapter(this, 5)::handle)
            .thenCompose(new ResultAdapter(this, 6));
    }

    @Override
    public CompletableFuture<ListPage> moveItem(final int from, final int to)
    {
        // from and to are sent as given, with no range check here.
        return api.move(from, to)
            .handle(new PlaylistCallbackAdapter(this, 17)::handle)
            .thenCompose(new PlaylistCallbackAdapter(this, 18));
    }

    @Override
    public CompletableFuture<ListPage> playNow(final String path, final String title)
    {
        return api.playNow(path, title)
            .handle(new ResultAdapter(this, 21)::handle)
            .thenCompose(new ResultAdapter(this, 22));
    }

    @Override
    public CompletableFuture<ScanState> toggleShuffle()
    {
        return api.toggleShuffle().handle(new ResultAdapter(this, 17)::handle)
            .thenCompose(new ResultAdapter(this, 18));
    }

    @Override
    public CompletableFuture<ScanState> toggleRepeat()
    {
        return api.toggleRepeat().handle(new ResultAdapter(this, 11)::handle)
            .thenCompose(new ResultAdapter(this, 12));
    }

    @Override
    public CompletableFuture<ScanState> next()
    {
        return api.next().handle(new ResultAdapter(this, 19)::handle)
            .thenCompose(new ResultAdapter(this, 20));
    }

    @Override
    public CompletableFuture<ScanState> toggleMute()
    {
        if (status == null) {
            // With no status the current volume is unknown, so status is fetched and
            // PlaylistCallbackAdapter 3 continues; restoreVolume is called directly only once
            // status is set, because it reads status.volume.
            return fetchStatus().thenCompose(new PlaylistCallbackAdapter(this, 3));
        }
        else {
            return restoreVolume();
        }
    }

    @Override
    public CompletableFuture<ListPage> getPlaylist()
    {
        return fetchPlaylist();
    }

    @Override
    public CompletableFuture<ScanState> previous()
    {
        return api.previous().handle(new ResultAdapter(this, 25)::handle)
            .thenCompose(new ResultAdapter(this, 26));
    }

    @Override
    public CompletableFuture<ScanState> stop()
    {
        // The same stop request that playAt sends first, here followed by ResultAdapter 15 and 16.
        return api.stop().handle(new ResultAdapter(this, 15)::handle)
            .thenCompose(new ResultAdapter(this, 16));
    }

    @Override
    public Uri getStreamUri(final String path)
    {
        final String url;
        if (HostValidator.isEmpty(path)) {
            url = "";
        } else {
            url = authBaseUrl + "download?path=" + HostValidator.encode(path);
        }
        return Uri.parse(url);
    }

    @Override
    public CompletableFuture<ScanState> fastForward()
    {
        return api.fastForward().handle(new ResultAdapter(this, 27)::handle)
            .thenCompose(new ResultAdapter(this, 28));
    }
}
