package com.velmero.farmer.application

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The one setting that points the app's HTTP client at another server: when the system property
 * `shop.server` (e.g. http://127.0.0.1:8080) is set, every request keeps its path and query but goes
 * to that scheme, host and port.
 */
object ServerSetting : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // If the property is unset, the request passes through untouched. A value HttpUrl.get
        // cannot parse throws and fails the call.
        val server = System.getProperty("shop.server")?.let { HttpUrl.get(it) }
                ?: return chain.proceed(chain.request())
        val url = chain.request().url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build()
        return chain.proceed(chain.request().newBuilder().url(url).build())
    }
}
