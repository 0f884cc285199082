/*
 * Downloads update info as JSON, parses it into UpdateInfo and wraps the result in an Observable.
 */
package ru.braralio.provider.update

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import io.reactivex.Observable
import java.io.BufferedInputStream
import java.io.IOException
import java.net.URL
import ru.braralio.BuildConfig
import ru.braralio.app.App

class DataManagerImpl(private val app: App) : DataManager {
    private val service = UpdateInfoFetcher()

    /**
     * A set system property overrides BuildConfig.UPDATE_HOST, which must be a full URL.
     */
    @Throws(IOException::class)
    override fun getUpdateInfo(): Observable<UpdateInfo> =
        service.getUpdateInfo(System.getProperty(UPDATE_HOST_PROPERTY, BuildConfig.UPDATE_HOST))

    companion object {
        /** The setting that points the update check elsewhere than BuildConfig.UPDATE_HOST. */
        const val UPDATE_HOST_PROPERTY = "braralio.update.host"
    }

    inner class UpdateInfoFetcher {
        @Throws(IOException::class)
        fun getUpdateInfo(address: String): Observable<UpdateInfo> {
            val url = URL(address)
            // Reads the whole body on the calling thread and decodes it as UTF-8.
            val json = String(BufferedInputStream(url.openConnection().inputStream).use { it.readBytes() }, charset = Charsets.UTF_8)
            // Underscore naming maps keys such as latest_version and apk_url onto the camelCase
            // fields.
            val info = Gson().newBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(json, UpdateInfo::class.java)
            // The fetch already happened, so subscribing never re-downloads.
            return Observable.just(info)
        }
    }
}
