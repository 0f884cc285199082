/*
 * Adds a fixed desktop-browser User-Agent header to every request passing through this OkHttp
 * interceptor, replacing any existing value, and then continues the chain with the rebuilt
 * request.
 */
package com.example.vkontakteapplication.client

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {


    override fun intercept(chain: Interceptor.Chain): Response {

        return chain.proceed(
            chain.request().newBuilder()
                .header(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWeb Kit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.143 YaBrowser/19.7.3.172 Yowser/2.5 Safari/537.36"
                )
                .build()
        )
    }
}
