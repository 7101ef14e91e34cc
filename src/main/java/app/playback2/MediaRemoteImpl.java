package app.playback2;

import android.net.Uri;
import android.util.Log;

import b4.i_2;
import b4.u_2;

import c2.HostNotFoundException;
import c2.NetworkException;
import c2.ServerCommunicationException;
import c2.UnauthorizedException;

import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.ConsoleStatusModel;
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory;

import d4.o_2;

import e2.PlayerApi;

import app.converter.a0_2;
import app.converter.b0_2;
import app.converter.m_2;

import r0.HostValidator;

import v1.ItemResult;
import v1.ListPage;
import v1.ScanState;

import z1.AnnotatedConverterFactory;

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

import w4.l_2;
import w4.s_2;
import w4.w_2;
import w4.y_2;

public class MediaRemoteImpl implements MediaRemote
{
    public final String baseUrl;
    public final String authBaseUrl;
    public final w_2 httpClient;

    public ConsoleStatusModel status = null;
    public int lastVolume = -1;
    public int savedVolume = 0xFF;
    public String sessionId = generateSessionId();
    public final d2.ClientCache cache = new d2.ClientCache();
    public final PlayerApi api;

    public MediaRemoteImpl(final String host, final String username, final String password)
    {
        final b2.CredentialAuthenticator credentials = !HostValidator.isEmpty(username) && !HostValidator.isEmpty(password)
                ? new b2.CredentialAuthenticator(username, password)
                : null;

        final w_2.b_2 clientBuilder = new w_2.b_2();
        final TimeUnit unit = TimeUnit.SECONDS;
        clientBuilder.s = x4.c_2.c("timeout", 45L, unit);
        clientBuilder.u = x4.c_2.c("timeout", 30L, unit);
        clientBuilder.v = x4.c_2.c("timeout", 10L, unit);
        clientBuilder.t = x4.c_2.c("timeout", 10L, unit);
        final g5.a_2 interceptor = new g5.a_2();
        interceptor.a = 1;
        clientBuilder.d.add(interceptor);
        clientBuilder.d.add(new a2.RequestInterceptor());
        if (credentials != null) {
            clientBuilder.m = credentials;
        }
        httpClient = new w_2(clientBuilder);

        baseUrl = "http://" + host;
        final String auth;
        if (HostValidator.isEmpty(username) || HostValidator.isEmpty(password)) {
            auth = "http://";
        }
        else {
            auth = "http://" + username + ":" + password + "@";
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
        final i_2 gson = new i_2(o_2.d, b4.b_2.IDENTITY, instanceCreators, false, false, false, true, false, true, false,
                u_2.DEFAULT, allAdapters);

        // XML or JSON conversion is chosen per call by annotation
        final Map converters = new LinkedHashMap<>();
        final TikXmlConverterFactory xmlFactory = TikXmlConverterFactory.create();
        if (xmlFactory == null) {
            throw new NullPointerException("factory is null");
        }
        converters.put(AnnotatedConverterFactory.Xml.class, xmlFactory);
        converters.put(AnnotatedConverterFactory.Json.class, new j5.a_2(gson));
        final AnnotatedConverterFactory converterFactory = new AnnotatedConverterFactory(converters);

        // Build the service proxy
        final i5.u_2 platform = i5.u_2.a;
        final ArrayList converterFactories = new ArrayList<>();
        final ArrayList callAdapterFactories = new ArrayList<>();
        if (baseUrl == null) {
            throw new NullPointerException("baseUrl == null");
        }
        final s_2.a_2 urlBuilder = new s_2.a_2();
        urlBuilder.c(null, baseUrl);
        final s_2 url = urlBuilder.a();
        final List<String> segments = url.f;
        if (!"".equals(segments.get(segments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + url);
        }
        converterFactories.add(converterFactory);
        callAdapterFactories.add(new y1.ResultCallAdapterFactory());
        final Executor executor = platform.b();
        final ArrayList allCallAdapterFactories = new ArrayList<>(callAdapterFactories);
        allCallAdapterFactories.addAll(platform.a(executor));
        final ArrayList allConverterFactories = new ArrayList<>(platform.d() + converterFactories.size() + 1);
        allConverterFactories.add(new i5.a_2());
        allConverterFactories.addAll(converterFactories);
        allConverterFactories.addAll(platform.c());
        final b0_2 retrofit = new b0_2(httpClient, url, Collections.unmodifiableList(allConverterFactories),
                Collections.unmodifiableList(allCallAdapterFactories), executor, false);
        if (!PlayerApi.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (PlayerApi.class.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
        if (retrofit.f) {
            for (final Method method : PlayerApi.class.getDeclaredMethods()) {
                if (!platform.f(method)) {
                    retrofit.b(method);
                }
            }
        }

        api = (PlayerApi) Proxy.newProxyInstance(PlayerApi.class.getClassLoader(), new Class[]{PlayerApi.class},
                new a0_2(retrofit, PlayerApi.class));
    }

    @Override
    public m4.a_2<ScanState> volumeUp()
    {
        if (status == null) {
            return fetchStatus().w(new ResultAdapter(this, 4));
        }
        else {
            return setVolume(Math.min(status.volume + 16, 0xFF));
        }
    }

    @Override
    public m4.a_2<ListPage> playItem(final String pl, final String it, final int offset)
    {
        return api.playUri(pl, it).o(new ResultAdapter(this, 0))
            .z(null, new VolumeStepCallback(this, offset, 0))
            .o(new ResultAdapter(this, 1)).w(new ResultAdapter(this, 2));
    }

    public final m4.a_2<ScanState> fetchStatus()
    {
        return api.status().o(new ResultAdapter(this, 9))
            .z(null, new ResultAdapter(this, 10));
    }

    public final <T> T handleError(final T val, final Throwable err)
    {
        if (err != null) {
            cancelAll();
            if (err instanceof m_2) {
                if (((m_2) err).b == 401) {
                    throw new UnauthorizedException(baseUrl, err);
                }
                throw new ServerCommunicationException(baseUrl, err);
            }
            else if (err instanceof SocketTimeoutException || err instanceof SocketException) {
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
        final String tag = MediaRemoteImpl.class.getSimpleName();
        Log.i(tag, "Cancelling all network calls");
        final l_2 dispatcher = httpClient.b;
        synchronized (dispatcher) {
            for (final y_2.b_2 call : dispatcher.b) {
                call.this$0.cancel();
            }
            for (final y_2.b_2 call : dispatcher.c) {
                call.this$0.cancel();
            }
            for (final y_2 call : dispatcher.d) {
                call.cancel();
            }
        }
        httpClient.b.a().shutdownNow();
    }

    @Override
    public m4.a_2<ScanState> volumeDown()
    {
        if (status == null) {
            return fetchStatus().w(new ResultAdapter(this, 3));
        } else {
            return setVolume(Math.max(status.volume - 16, 0));
        }
    }

    @Override
    public m4.a_2<Integer> getVolume()
    {
        return fetchStatus().z(m4.a_2.e, new PlaylistCallbackAdapter(this, 16));
    }

    // Search
    // ============================================================

    @Override
    public m4.a_2<ItemResult> search(final String hint, final boolean fuzzy)
    {
        final String mode = fuzzy ? "searchf://" : "search://";
        return api.list(mode + hint, 0, 0)
            .o(new ResultAdapter(this, 13))
            .z(null, new ResultAdapter(this, 14));
    }

    @Override
    public m4.a_2<ItemResult> searchSimple(final String hint)
    {
        return api.list(hint, 0, 0)
            .o(new ResultAdapter(this, 23))
            .z(null, new ResultAdapter(this, 24));
    }

    @Override
    public m4.a_2<Void> clearQueue()
    {
        return api.status().o(new PlaylistCallbackAdapter(this, 15));
    }

    @Override
    public m4.a_2<ListPage> playUri(final String pl, final String it)
    {
        return api.playUri(pl, it)
            .o(new PlaylistCallbackAdapter(this, 1))
            .w(new PlaylistCallbackAdapter(this, 2));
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
    public m4.a_2<ScanState> getStatus()
    {
        return fetchStatus();
    }

    @Override
    public m4.a_2<ScanState> setVolumeFraction(final double val)
    {
        return setVolume((int)Math.round(val * 0xFF));
    }

    @Override
    public void refreshSessionId()
    {
        sessionId = generateSessionId();
    }

    public final m4.a_2<ListPage> fetchCurrentSong()
    {
        return api.currentSong(sessionId)
            .o(new PlaylistCallbackAdapter(this, 11))
            .v(new PlaylistCallbackAdapter(this, 12));
    }

    // Mutes, or restores the volume saved before muting
    public final m4.a_2<ScanState> restoreVolume()
    {
        int newVolume = status.volume;
        if (newVolume == 0) {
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

    public final String generateSessionId()
    {
        final Random random = new SecureRandom();
        String id = "";
        for (int i = 0; i < 10; ++i) {
            id += (char)('A' + random.nextInt('Z' - 'A' + 1));
        }
        return id;
    }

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
    public m4.a_2<ScanState> pause()
    {
        return api.pause().o(new ResultAdapter(this, 29))
            .w(new PlaylistCallbackAdapter(this, 0));
    }

    @Override
    public m4.a_2<ScanState> shuffle()
    {
        return api.shuffle().o(new PlaylistCallbackAdapter(this, 4))
            .v(new PlaylistCallbackAdapter(this, 5))
            .w(new PlaylistCallbackAdapter(this, 6))
            .v(new PlaylistCallbackAdapter(this, 7))
            .w(new PlaylistCallbackAdapter(this, 8));
    }

    @Override
    public m4.a_2<ScanState> unmute()
    {
        return api.unmute()
            .o(new PlaylistCallbackAdapter(this, 13))
            .w(new PlaylistCallbackAdapter(this, 14));
    }

    @Override
    public m4.a_2<ListPage> play()
    {
        return api.play().o(new ResultAdapter(this, 7))
            .w(new ResultAdapter(this, 8));
    }

    @Override
    public m4.a_2<ListPage> stopAndSeek(final int index)
    {
        return api.stop().o(new PlaylistCallbackAdapter(this, 19))
            .w(new VolumeStepCallback(this, index, 1))
            .o(new PlaylistCallbackAdapter(this, 20))
            .w(new PlaylistCallbackAdapter(this, 21))
            .o(new PlaylistCallbackAdapter(this, 22))
            .w(new PlaylistCallbackAdapter(this, 23));
    }

    @Override
    public m4.a_2<ScanState> setRate(final float val)
    {
        return api.setRate(val)
            .o(new PlaylistCallbackAdapter(this, 24))
            .w(new PlaylistCallbackAdapter(this, 25));
    }

    @Override
    public m4.a_2<ListPage> playAlbum(final String album, final String track)
    {
        return api.playAlbum(album, track)
            .o(new PlaylistCallbackAdapter(this, 9))
            .w(new PlaylistCallbackAdapter(this, 10));
    }

    @Override
    public m4.a_2<ListPage> playIndex(final int index)
    {
        return api.playIndex(index)
            .o(new PlaylistCallbackAdapter(this, 26))
            .w(new PlaylistCallbackAdapter(this, 27));
    }

    @Override
    public m4.a_2<ScanState> setVolume(final int val)
    {
        return api.setVolume(val).o(new ResultAdapter(this, 5))
            .w(new ResultAdapter(this, 6));
    }

    @Override
    public m4.a_2<ListPage> playRange(final int from, final int to)
    {
        return api.playRange(from, to)
            .o(new PlaylistCallbackAdapter(this, 17))
            .w(new PlaylistCallbackAdapter(this, 18));
    }

    @Override
    public m4.a_2<ListPage> playPlaylist(final String pl, final String it)
    {
        return api.playPlaylist(pl, it)
            .o(new ResultAdapter(this, 21))
            .w(new ResultAdapter(this, 22));
    }

    @Override
    public m4.a_2<ScanState> playRandom()
    {
        return api.playRandom().o(new ResultAdapter(this, 17))
            .w(new ResultAdapter(this, 18));
    }

    @Override
    public m4.a_2<ScanState> repeat()
    {
        return api.repeat().o(new ResultAdapter(this, 11))
            .w(new ResultAdapter(this, 12));
    }

    @Override
    public m4.a_2<ScanState> next()
    {
        return api.next().o(new ResultAdapter(this, 19))
            .w(new ResultAdapter(this, 20));
    }

    @Override
    public m4.a_2<ScanState> toggleMute()
    {
        if (status == null) {
            return fetchStatus().w(new PlaylistCallbackAdapter(this, 3));
        }
        else {
            return restoreVolume();
        }
    }

    @Override
    public m4.a_2<ListPage> currentSong()
    {
        return fetchCurrentSong();
    }

    @Override
    public m4.a_2<ScanState> previous()
    {
        return api.previous().o(new ResultAdapter(this, 25))
            .w(new ResultAdapter(this, 26));
    }

    @Override
    public m4.a_2<ScanState> stop()
    {
        return api.stop().o(new ResultAdapter(this, 15))
            .w(new ResultAdapter(this, 16));
    }

    @Override
    public Uri getDownloadUrl(final String path)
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
    public m4.a_2<ScanState> getNowPlaying()
    {
        return api.nowPlaying().o(new ResultAdapter(this, 27))
            .w(new ResultAdapter(this, 28));
    }
}
