/*
 * Redirects requests for the matched hosts to the server named by the app.server system property.
 * intercept runs rewrite on each request's URL and rebuilds the request only when a different URL
 * comes back. rewrite is public so the download connection factory can apply the same rule.
 */
package com.obtemex.utils.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * description：服务器地址设置。系统属性 app.server（如 http://127.0.0.1:8360）有值时，
 * 凡主机以 .example 结尾或为 203.0.113.10 的请求都改发到该地址的 scheme/host/port，
 * path 与 query 不变；未设置时 URL 原样发出。
 */
public class ServerInterceptor implements Interceptor {
    public static final String PROPERTY = "app.server";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = rewrite(request.url());
        // A reference comparison is enough, because rewrite returns the same instance whenever
        // nothing changes.
        if (url != request.url()) {
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }

    public static HttpUrl rewrite(HttpUrl url) {
        String server = System.getProperty(PROPERTY);
        // The property is read on every call, so changing it affects the next request.
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(server.trim());
        String host = url.host();
        // An app.server value that does not parse as a URL also leaves the request unchanged.
        if (target == null || !(host.endsWith(".example") || host.equals("203.0.113.10"))) {
            return url;
        }
        // Only scheme, host and port are replaced; path, query and fragment are kept. If
        // app.server gives no port, the default for its scheme applies, so 80 for http.
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
