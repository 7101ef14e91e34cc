/*
 * OkHttp calls authenticate after a 401 and retries with the request it returns, or stops and
 * hands back the 401 when it returns null.
 */
package network;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers the player's 401 challenge with the profile's user name and password (Basic). A request
 * that already carried them is not retried, so wrong credentials end in the 401.
 */
public final class CredentialAuthenticator implements Authenticator {
    public final String credentials;

    public CredentialAuthenticator(String username, String password) {
        // The header value is built once, so every retry carries the same Basic credentials.
        credentials = Credentials.basic(username, password);
    }

    @Override
    public Request authenticate(Route route, Response response) {
        if (response.request().header("Authorization") != null) {
            return null;
        }
        return response.request().newBuilder().header("Authorization", credentials).build();
    }
}
