/*
 * Contract for saving cookies received for an OkHttp url and returning the latest stored host
 * cookies.
 */
package ru.braralio.provider.httpclient

import com.example.vkontakteapplication.client.ImplCookieJar
import okhttp3.Cookie
import okhttp3.HttpUrl

interface ICookieProvider {

    fun saveCookie(url: HttpUrl, unmodifiableCookieList: List<Cookie?>)
    fun getLastCookie(): ImplCookieJar.HostCookies
}
