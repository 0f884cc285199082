package com.example.vkontakteapplication.client

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps the cookies of the session in memory, grouped by the address they came from. A request is
 * sent every kept cookie that matches its address, so a cookie set for the parent domain by one
 * host (login.vk.com) goes to the others (vk.com) too: one session spans them.
 */
class ImplCoolieJar : CookieJar {

    /**
     * The cookies received from one address.
     */
    class Obj(val url: HttpUrl, val list: List<Cookie>)

    private val objs = LinkedHashMap<String, Obj>()

    /**
     * A new cookie replaces the kept one of the same name, domain and path, wherever it came from;
     * expired ones are dropped.
     */
    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val now = System.currentTimeMillis()
        for ((host, obj) in objs.entries.toList()) {
            val kept = obj.list.filter { old -> cookies.none { it.sameAs(old) } }
            objs[host] = Obj(obj.url, kept)
        }
        val own = objs[url.host()]?.list.orEmpty()
        objs[url.host()] = Obj(url, (own + cookies).filter { it.expiresAt() > now })
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> = cookies().filter { it.matches(url) }

    /**
     * Every cookie kept and not expired.
     */
    @Synchronized
    fun cookies(): List<Cookie> {
        val now = System.currentTimeMillis()
        return objs.values.flatMap { it.list }.filter { it.expiresAt() > now }
    }

    @Synchronized
    fun clear() = objs.clear()

    private fun Cookie.sameAs(other: Cookie) =
        name() == other.name() && domain() == other.domain() && path() == other.path()
}
