package ru.braralio.app

import android.app.Application
import android.content.Intent
import androidx.room.Room
import com.example.vkontakteapplication.client.ImplHttpClient
import ru.braralio.app.service.BraraLioService
import ru.braralio.fragments.dialog.IChangesSort
import ru.braralio.model.UserInfo
import ru.braralio.provider.MigrationAgent
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.bd.AppSettingEntity
import ru.braralio.provider.bd.ImplMigration
import ru.braralio.provider.bd.ImplMigrationFive
import ru.braralio.provider.bd.ImplMigrationFour
import ru.braralio.provider.bd.ImplMigrationThree
import ru.braralio.provider.bd.ImplMigrationTwo
import ru.braralio.provider.bd.UserInfoEntity
import ru.braralio.provider.data.TemporaryStorage
import ru.braralio.provider.runner.Runner
import ru.braralio.provider.update.Updater
import ru.quasatec.vkontakte.api.IVkontakteApi
import ru.quasatec.vkontakte.api.IVkontakteAuthorizationListener
import ru.quasatec.vkontakte.api.impl.VkontakteApi
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

/**
 * Holds what the screens share: the database, the site client, the device scan, the update check
 * and the settings.
 */
class App : Application() {

    lateinit var database: AppDatabase
    val temporaryStorage = TemporaryStorage()
    lateinit var updater: Updater
    lateinit var runner: Runner

    /** Sort order of the device lists, kept for the session. */
    var sort = IChangesSort.EPoint.ID

    /** The site client the screens hold; refreshClient() puts a fresh session behind it. */
    val vkApi: IVkontakteApi = object : IVkontakteApi {
        override fun authorize(login: String?, password: String?, listener: IVkontakteAuthorizationListener?) =
            session.authorize(login, password, listener)
        override fun getAuthorizedUser() = session.authorizedUser
        override fun audioTracks() = session.audioTracks()
        override fun albums() = session.albums()
    }

    private val http = ImplHttpClient()
    private var session = VkontakteApi(http)

    override fun onCreate() {
        super.onCreate()
        database = Room.databaseBuilder(this, AppDatabase::class.java, DATABASE)
            .addMigrations(ImplMigration(), ImplMigrationTwo(), ImplMigrationThree(), ImplMigrationFour(), ImplMigrationFive())
            .allowMainThreadQueries()
            .build()
        updater = Updater(this)
        runner = Runner(database, this)
        MigrationAgent.getInstance(database, this)
    }

    /**
     * No cookies and no cached user, behind the same vkApi; the track and album operations screens took from an
     * earlier session share the one HTTP client, so they go on with the next sign-in.
     */
    fun refreshClient() {
        http.clearCookies()
        session = VkontakteApi(http)
    }

    /** The stored login, or null when nobody is signed in. */
    val userInfo: UserInfo?
        get() = database.userDao().getById(USER)?.let {
            DataInputStream(ByteArrayInputStream(it.bytes)).run { UserInfo(readUTF(), readUTF(), it.i == 1) }
        }

    fun saveUserInfo(login: String, password: String) {
        val bytes = ByteArrayOutputStream().also { DataOutputStream(it).run { writeUTF(login); writeUTF(password) } }
        val user = UserInfoEntity(USER, bytes.toByteArray(), 1)
        database.userDao().run { if (getById(USER) == null) insert(user) else update(user) }
    }

    fun deleteUserInfo() = database.userDao().getAll().forEach { database.userDao().delete(it) }

    private fun setting() = database.appSettingDao().getById(SETTING) ?: AppSettingEntity(SETTING, true, true, false)

    private fun save(setting: AppSettingEntity) =
        database.appSettingDao().run { if (getById(SETTING) == null) insert(setting) else update(setting) }

    /** Pause when headphones are unplugged. */
    fun getOffHeadphonesValue() = setting().onHeadphones

    fun setOffHeadphonesValue(value: Boolean) = save(setting().copy(onHeadphones = value))

    /** The playback service runs. */
    fun getOffServiceValue() = setting().onService

    fun setOffServiceValue(value: Boolean) {
        save(setting().copy(onService = value))
        if (!value) stopService(Intent(this, BraraLioService::class.java))
    }

    fun getOffEconomyModeValue() = setting().onEconomyMode

    fun setOffEconomyModeValue(value: Boolean) = save(setting().copy(onEconomyMode = value))

    companion object {
        const val DATABASE = "braralio.db"
        private const val USER = 1
        private const val SETTING = 1L
    }
}
