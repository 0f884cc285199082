package com.example.vkontakteapplication.client

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps the cookies of the session in memory, grouped by the address they came from. A request is
 * sent every kept cookie that matches its address, so a cookie set for the parent domain by one
 * host (login.vk.com) goes to the others (vk.com) too: one session spans them.
 */
class ImplCookieJar : CookieJar {

    /**
     * The cookies received from one address.
     */
    class HostCookies(val url: HttpUrl, val cookies: List<Cookie>)

    private val cookiesByHost = LinkedHashMap<String, HostCookies>()

    /**
     * A new cookie replaces the kept one of the same name, domain and path, wherever it came from;
     * expired ones are dropped.
     */
    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val now = System.currentTimeMillis()
        for ((host, hostCookies) in cookiesByHost.entries.toList()) {
            val kept = hostCookies.cookies.filter { old -> cookies.none { it.sameAs(old) } }
            cookiesByHost[host] = HostCookies(hostCookies.url, kept)
        }
        val own = cookiesByHost[url.host()]?.cookies.orEmpty()
        cookiesByHost[url.host()] = HostCookies(url, (own + cookies).filter { it.expiresAt() > now })
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> = cookies().filter { it.matches(url) }

    /**
     * Every cookie kept and not expired.
     */
    @Synchronized
    fun cookies(): List<Cookie> {
        val now = System.currentTimeMillis()
        return cookiesByHost.values.flatMap { it.cookies }.filter { it.expiresAt() > now }
    }

    @Synchronized
    fun clear() = cookiesByHost.clear()

    private fun Cookie.sameAs(other: Cookie) =
        name() == other.name() && domain() == other.domain() && path() == other.path()
}
