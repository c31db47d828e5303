// Shared by the stand-ins that fetch on their own: the app's one server setting, the system property
// shop.server (e.g. http://127.0.0.1:8080), gives the scheme, host and port of every url they fetch.
package stubs;

import okhttp3.HttpUrl;

public final class ServerSetting {
    private ServerSetting() {
    }

    /** url with its scheme, host and port replaced by shop.server when that is set. */
    public static String url(String url) {
        String server = System.getProperty("shop.server");
        HttpUrl u = HttpUrl.get(url), s = server == null || server.isEmpty() ? u : HttpUrl.get(server);
        return u.newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build().toString();
    }
}
