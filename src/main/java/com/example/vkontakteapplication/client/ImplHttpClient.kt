package com.example.vkontakteapplication.client

import okhttp3.Dns
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.RhinoException
import ru.quasatec.vkontakte.http.HttpClientException
import ru.quasatec.vkontakte.http.IAuthCookie
import ru.quasatec.vkontakte.http.IHttpClient
import ru.quasatec.vkontakte.http.RemixsidCookie
import java.io.IOException
import java.net.InetAddress
import java.net.Proxy
import java.util.Date

/**
 * The site client's HTTP client over OkHttp: [UserAgentInterceptor] sets the User-Agent and [ImplCookieJar]
 * keeps the session.
 *
 * [site] (by default the system property [SITE_PROPERTY]) points the client at another server, e.g.
 * `http://127.0.0.1:8080`: every address on vk.com or a subdomain of it is then sent there with
 * that scheme and port, keeping its host name (the server sees it in the Host header), and those
 * host names resolve to the server's host. So cookies keep their domains and one session still
 * spans vk.com and login.vk.com. Unset, the code's own addresses are used.
 */
class ImplHttpClient @JvmOverloads constructor(site: String? = System.getProperty(SITE_PROPERTY)) : IHttpClient {

    private val site: HttpUrl? = site?.let { HttpUrl.get(it) }
    private val cookieJar = ImplCookieJar()
    private val client: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .addInterceptor(UserAgentInterceptor())
        .apply {
            this@ImplHttpClient.site?.let { target ->
                proxy(Proxy.NO_PROXY)
                dns { host ->
                    if (isSiteHost(host)) InetAddress.getAllByName(target.host()).toList() else Dns.SYSTEM.lookup(host)
                }
            }
        }
        .build()

    /** Forgets the session's cookies. */
    fun clearCookies() = cookieJar.clear()

    @Throws(HttpClientException::class)
    override fun get(url: String): String = get(url, emptyMap())

    @Throws(HttpClientException::class)
    override fun get(url: String, params: Map<String, String>): String {
        val builder = address(url).newBuilder()
        for ((name, value) in params) builder.addQueryParameter(name, value)
        return execute(Request.Builder().url(builder.build()).build())
    }

    @Throws(HttpClientException::class)
    override fun post(url: String, params: Map<String, String>): String = post(url, params, emptyMap())

    @Throws(HttpClientException::class)
    override fun post(url: String, params: Map<String, String>, headers: Map<String, String>): String {
        val body = FormBody.Builder()
        for ((name, value) in params) body.add(name, value)
        val request = Request.Builder().url(address(url)).post(body.build())
        for ((name, value) in headers) request.header(name, value)
        return execute(request.build())
    }

    /**
     * The session cookie, or null before the site has set one.
     */
    override fun getAuthCookie(): IAuthCookie? =
        cookieJar.cookies().lastOrNull { it.name() == RemixsidCookie.NAME }
            ?.let { RemixsidCookie(it.value(), Date(it.expiresAt())) }

    /**
     * Runs [jsFunctionCode] with Rhino (interpreted, as Android can't load generated classes),
     * then calls the function [jsFunctionName] it defines with [params]; returns the result as text.
     */
    @Throws(HttpClientException::class)
    override fun invokeJSFunction(jsFunctionName: String, jsFunctionCode: String, vararg params: Any?): String {
        val context = Context.enter()
        try {
            context.optimizationLevel = -1
            val scope = context.initStandardObjects()
            context.evaluateString(scope, jsFunctionCode, jsFunctionName, 1, null)
            val function = scope.get(jsFunctionName, scope) as? Function
                ?: throw HttpClientException(IllegalArgumentException("No function $jsFunctionName"))
            val args = params.map { Context.javaToJS(it, scope) }.toTypedArray()
            return Context.toString(function.call(context, scope, scope, args))
        } catch (e: RhinoException) {
            throw HttpClientException(e)
        } finally {
            Context.exit()
        }
    }

    private fun execute(request: Request): String {
        try {
            client.newCall(request).execute().use { response -> return response.body()?.string() ?: "" }
        } catch (e: IOException) {
            throw HttpClientException(e)
        }
    }

    private fun address(url: String): HttpUrl {
        val httpUrl = HttpUrl.parse(url) ?: throw HttpClientException(IllegalArgumentException("Bad address $url"))
        val target = site ?: return httpUrl
        if (!isSiteHost(httpUrl.host())) return httpUrl
        return httpUrl.newBuilder().scheme(target.scheme()).port(target.port()).build()
    }

    private fun isSiteHost(host: String) = host == SITE_DOMAIN || host.endsWith(".$SITE_DOMAIN")

    companion object {
        /**
         * The system property that points the client at another server (the stand-in site).
         */
        const val SITE_PROPERTY = "braralio.site"

        private const val SITE_DOMAIN = "vk.com"
    }
}
