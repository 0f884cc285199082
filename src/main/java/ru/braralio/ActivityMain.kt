/*
 * Hosts the app's single screen and decides which fragment it shows, using the navigation point
 * kept by Broker and the shared objects held by App. onCreate wires up storage, updater, API
 * client and presenter, then either opens the player or hands off to switchByPoints. When no point
 * is stored, switchByPoints runs the login attempt on the IO scope, and the authorization
 * callbacks lead to main(), login() or a failure toast. UI work is posted to the main scope, and
 * both scopes are cancelled in onDestroy. Permission outcomes reach callbacks queued in two
 * Observables. The updater reaches this screen through UpdateView for its dialogs and download
 * progress.
 */
package ru.braralio

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.audiofx.AudioEffect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ru.braralio.adapter.data.Data
import ru.braralio.app.App
import ru.braralio.app.service.BraraLioService
import ru.braralio.fragments.dialog.TTBBSimpleFragment
import ru.braralio.mediaplayer.Player
import ru.braralio.model.UserInfo
import ru.braralio.model.presenter.PresenterOnActivity
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.data.Broker
import ru.braralio.provider.data.TemporaryStorage
import ru.braralio.provider.update.UpdateInfo
import ru.braralio.provider.update.UpdatePresenter
import ru.braralio.provider.update.UpdateView
import ru.braralio.provider.update.Updater
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack
import ru.quasatec.vkontakte.api.IAuthCheckListener
import ru.quasatec.vkontakte.api.IVkontakteApi
import ru.quasatec.vkontakte.api.IVkontakteAuthorizationListener
import ru.quasatec.vkontakte.model.User

class ActivityMain : AppCompatActivity(), UpdateView, IVkontakteAuthorizationListener {
    /**
     * Used for fragment and view changes and toasts, which must run on the main thread even when
     * the request comes from an IO coroutine.
     */
    private val coroutineMain = CoroutineScope(Dispatchers.Main)
    /**
     * Internal, so code elsewhere in the module can launch on this scope; after onDestroy the
     * scope is cancelled, so a coroutine launched on it never runs its body.
     */
    internal val coroutineIO = CoroutineScope(Dispatchers.IO)

    private var temporaryStorage: TemporaryStorage? = null
    private var updater: Updater? = null
    private var updatePresenter: UpdatePresenter? = null
    private var presenter: PresenterOnActivity? = null
    private var vkApi: IVkontakteApi? = null

    private var loadingProgress: ProgressBar? = null
    private var downloadProgress: ProgressBar? = null

    /**
     * Null means no callback is waiting; onRequestPermissionsResult sets it back to null once a
     * queued callback has finished without throwing.
     */
    private var granted: Observable<IPermissionGranted>? = null
    private var denied: Observable<IPermissionDenied>? = null

    /**
     * Becomes true once onUpdate has started, either from update() or after the storage grant;
     * while it is true, showUpdateInfo shows no further dialogs.
     */
    private var updateFlag: Boolean = false
    private var bd: AppDatabase? = null

    private val ACTIVITY_MAIN = R.layout.activity_main
    private val DOWNLOAD_PROGRESS = R.id.download_progress

    private val VISIBLE = View.VISIBLE
    private val INVISIBLE = View.INVISIBLE

    private val TAG = "ACTIVITY_MAIN"

    /**
     * This is the only request code that onRequestPermissionsResult handles; any other code is
     * just logged.
     */
    private val REQUEST_WRITE_EXTERNAL_STORAGE = 1
    /**
     * Passed with the unknown-sources settings screen opened by requestWriteExtStoragePermission.
     */
    private val REQUEST_MANAGE_UNKNOWN_APP_SOURCES = 2

    /**
     * Observable.just hands the same callback to each subscriber; callbacks registered before the
     * result (each page of the device tab asks) all run, in order.
     */
    fun registerObservablePermissionGranted(callback : IPermissionGranted){
        // With nothing stored yet this is just(callback); registering A and then B gives
        // just(A).concatWith(just(B)).
        this.granted = Observable.just(callback).let { granted?.concatWith(it) ?: it }
    }

    /**
     * Works the same way as the grant queue; when this queue is null, a denial opens the
     * app-details dialog instead.
     */
    fun registerObservablePermissionDenied(callback : IPermissionDenied){
        this.denied = Observable.just(callback).let { denied?.concatWith(it) ?: it }
    }

    interface IPermissionGranted{
        fun func()
    }

    interface IPermissionDenied{
        fun func()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception){}

        setContentView(ACTIVITY_MAIN)

        // The App owns these instances; temporaryStorage is later dereferenced with !!, so App
        // must have set it before this activity is created.
        temporaryStorage = (application as App).temporaryStorage
        updater = (application as App).updater
        vkApi = (application as App).vkApi
        bd = (application as App).database

        // Throws a NullPointerException if the theme supplies no support action bar.
        supportActionBar!!.hide()
        loadingProgress = this.findViewById(R.id.loading)
        downloadProgress = this.findViewById(DOWNLOAD_PROGRESS)

        // This must be set before onStart, which calls onResume on it with !!.
        updatePresenter = updater!!.getInstanceUpdater(this.baseContext)

        if (presenter == null)
            presenter = PresenterOnActivity(supportFragmentManager, temporaryStorage!!)

        // isIgnoringBatteryOptimizations needs API 23. The dialog reuses the tag that
        // onCanNotShouldAskPermission looks up, so while it is showing the app-details dialog is
        // not added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val pm = getSystemService(Context.POWER_SERVICE) as PowerManager

                val isIgnoringOptimizations = pm.isIgnoringBatteryOptimizations(packageName)
                val intentUri = Uri.parse("package:$packageName")
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intentUri)

                if (!isIgnoringOptimizations) {
                    TTBBSimpleFragment(batteryOptimizationDialog(this, intent))
                        .show(supportFragmentManager.beginTransaction(), "ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val action = intent.action
        // A launch carrying the service's ACTION_MAIN removes the PLAYLIST_PLAYER point and opens
        // the player directly; every other launch follows the stored point.
        if (action != null && action == BraraLioService.ACTION_MAIN) {
            Broker.instance.deletePoint(Broker.Point.PLAYLIST_PLAYER)
            player()
        } else
            switchByPoints(false)
    }

    /**
     * With onBack true it removes the current point and calls itself again to show whatever point
     * Broker then returns. For example, with EDIT current and TOP_VK stored below it, back deletes
     * EDIT and then calls main(). With onBack false, a null point starts the login attempt.
     */
    private fun switchByPoints(onBack: Boolean){
        val point = Broker.instance.getPoint()

        if (onBack) {
            val navigateBack = { backPoint: Broker.Point ->
                Broker.instance.deletePoint(backPoint)
                switchByPoints(false)
            }

            // Only these points are stepped back through; any other point leaves the activity
            if (point != null) {
                when(point){
                    Broker.Point.EDIT -> { navigateBack(point); return }
                    Broker.Point.LOGIN -> { navigateBack(point); return }
                    Broker.Point.SEARCH_ON_DEVICE -> { navigateBack(point); return }
                    Broker.Point.ARTIST_DEVICE -> { navigateBack(point); return }
                    Broker.Point.PLAYER -> { navigateBack(point); return }
                    Broker.Point.PLAYLIST_PLAYER -> { navigateBack(point); return }
                    Broker.Point.PLAYLIST_DEVICE -> { navigateBack(point); return }
                    Broker.Point.PLAYLIST_VK -> { navigateBack(point); return }
                    Broker.Point.SEARCH_VK -> { navigateBack(point); return }
                    Broker.Point.SET_PLAYLIST -> { navigateBack(point); return }
                    else -> {}
                }
            }
            // This is reached when no point is stored or the point is not one of those listed, so
            // the system's default back handling runs.
            super.onBackPressed()
        } else if (point == null) {
            attemptEnterIntoCorroutine()
        } else {
            // Only LOGIN and WELCOME lead to login and only PLAYER leads to the player; every
            // other point, listed or not, opens the main screen.
            when(point){
                Broker.Point.LOGIN -> login()
                Broker.Point.WELCOME -> login()
                Broker.Point.PLAYER -> player()
                Broker.Point.DEVICE_SUB_TRACKS -> main()
                Broker.Point.DEVICE_SUB_ALBUMS -> main()
                Broker.Point.DEVICE_SUB_ARTIST -> main()
                Broker.Point.TOP_VK -> main()
                Broker.Point.MY_MUSIC_VK -> main()
                Broker.Point.SETS -> main()
                else -> main()
            }
        }
    }

    /**
     * Shows the spinner; login() and main() hide it again on the main scope.
     */
    private fun attemptEnterIntoCorroutine() {
        val loading = this.findViewById<ProgressBar>(R.id.loading)
        loading.visibility = VISIBLE

        coroutineIO.launch {
            val userInfo = (application as App).userInfo

            // Only missing or exited user info leads to login; after the client refresh and
            // authorization, every outcome, including an exception, ends on the main screen: a
            // sent request through onSuccess, onError or the code dialog, a failed one here.
            if (userInfo == null) login()
            else if (userInfo.isNotExit){
                try {
                    (application as App).refreshClient()
                    // Reads userInfo from App again after refreshClient rather than reusing the
                    // value captured earlier.
                    if (!this@ActivityMain.auth((application as App).userInfo))
                        main()
                } catch (e: Exception){ main() }
            } else login()
        }
    }

    /**
     * Returns true whenever authorize returns without throwing, including when vkApi is null and
     * the safe call skips the request; the actual result arrives later through onSuccess, onError
     * or onAuthCheck.
     */
    fun auth(userInfo: UserInfo?): Boolean = try {
        vkApi?.authorize(userInfo?.login, userInfo?.password, this)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    fun equalizer() {
        try {
           // Any failure to launch, such as no activity handling the intent, shows a toast
           // instead; hasEffectsPanel lets a caller check for a handler first.
           startActivityForResult(createEffectsIntent(), 666)
        } catch (e: Exception) {
            Toast.makeText(this, "Equalizer not found", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first one, so the presenter receives this view each
        // time the activity returns to the foreground.
        updatePresenter!!.onResume(this)
    }

    /**
     * Binds the system effects panel to the audio session of the shared player.
     */
    fun createEffectsIntent() = Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
        .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, Player.player.audioSessionID())

    fun hasEffectsPanel() = packageManager.resolveActivity(createEffectsIntent(), PackageManager.MATCH_DEFAULT_ONLY) != null

    /**
     * updateFlag is set only if onUpdate returns normally; if it throws, the flag is cleared and a
     * retry-later toast is shown, and a failure while showing the toast is only printed.
     */
    fun update(){
        try {
            updatePresenter!!.onUpdate()
            updateFlag = true
        } catch (ex: java.lang.Exception) {
            updateFlag = false

            try {
                Toast.makeText(this, "Повторите попытку позже", Toast.LENGTH_SHORT).show()
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    fun cancel() {
        updatePresenter!!.onCancelUpdate()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Login and view work still queued must not touch this destroyed activity.
        coroutineMain.cancel()
        coroutineIO.cancel()
    }

    override fun onBackPressed() = switchByPoints(true)

    /**
     * Can be called from the IO coroutine, so it moves to the main scope. Each call replaces the
     * presenter with a new one bound to the current fragment manager.
     */
    fun login(){
        coroutineMain.launch {
            val loading = this@ActivityMain.findViewById<ProgressBar>(R.id.loading)
            loading.visibility = INVISIBLE

            presenter = PresenterOnActivity(supportFragmentManager, temporaryStorage!!)
            presenter!!.loadFragmentLogin()
        }
    }

    override fun showUpdateInfo(updateInfo: UpdateInfo) {
        // Once an update has started, further update notices are ignored.
        if (!updateFlag)
            try {
                TTBBSimpleFragment(updateInfoDialog(this, updateInfo))
                    .show(supportFragmentManager.beginTransaction(), "Update")
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    /**
     * For example, 42 shows the bar with progress 42. A value of 100 hides the bar without setting
     * the progress, so the next value below 100 shows it again with its old position until that
     * value is applied.
     */
    override fun showDownloadProgress(percent: Int) {
        coroutineMain.launch {
            if(downloadProgress!!.visibility != VISIBLE)
                downloadProgress!!.visibility = VISIBLE

            if (percent != 100)
                downloadProgress!!.progress = percent
            else downloadProgress!!.visibility = INVISIBLE
        }
    }

   override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when(requestCode) {
            // Cancelled requests (one made while another is open) deliver empty results and wait
            // for the open one's; only the first result (write access) is checked. The callback
            // runs once and is then cleared; if it throws, it stays registered.
            REQUEST_WRITE_EXTERNAL_STORAGE -> if (grantResults.isEmpty()) Log.d(TAG, "Permission request cancelled")
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                granted?.subscribe { try { it.func(); granted = null } catch (e: Exception) {} }
            else {
                // If no denial callback is queued, a denial leads the user to the app's system
                // settings.
                if (denied == null) onCanNotShouldAskPermission()
                else denied?.subscribe { try { it.func(); denied = null } catch (e: Exception) { e.printStackTrace() } }
            }
            else -> Log.d(TAG, "Returned unrequested permission with request code $requestCode")
        }
    }

    /**
     * The elvis operator skips the dialog when any fragment with this tag is already present,
     * including the battery dialog. showNow commits at once, so a second call made right away
     * finds the tag and adds nothing.
     */
    fun onCanNotShouldAskPermission(){
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName))
        supportFragmentManager
            .findFragmentByTag("ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS") ?:
        TTBBSimpleFragment(applicationDetailsDialog(this, intent))
            .showNow(supportFragmentManager, "ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
    }

    /**
     * The grant callback is queued before any request is made. If the system says a rationale
     * should be shown, the settings dialog opens instead, and the queued callback waits for a
     * later grant.
     */
    override fun askWriteExternalStoragePermissionForUpdate() {
        registerObservablePermissionGranted(object : IPermissionGranted {
            override fun func() {
                updatePresenter?.onUpdate()
                updateFlag = true
            }
        })

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            onCanNotShouldAskPermission()
        else requestWriteExtStoragePermission()
    }

    /**
     * The request is made only on API 23 and above while READ access is denied, even though WRITE
     * access is requested too; this method queues no callback of its own.
     */
    fun askWriteExternalStoragePermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            onCanNotShouldAskPermission()
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED)
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_WRITE_EXTERNAL_STORAGE)
    }

    /**
     * On API 26 and above, without install permission, it opens the unknown-sources screen and
     * then still requests storage access in the same call, without waiting for that screen's
     * result.
     */
    private fun requestWriteExtStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
            val packageUri = Uri.parse("package:$packageName")
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(packageUri)
            startActivityForResult(intent, REQUEST_MANAGE_UNKNOWN_APP_SOURCES)
        }

        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Unlike main(), this does not switch to the main thread or create a new presenter; it relies
     * on the one created in onCreate.
     */
    fun player(){ presenter!!.loadFragmentPlayer() }
    fun main(){
        coroutineMain.launch {
            val loading = this@ActivityMain.findViewById<ProgressBar>(R.id.loading)
            loading.visibility = INVISIBLE

            presenter = PresenterOnActivity(supportFragmentManager, temporaryStorage!!)
            presenter?.loadFragmentMain()
        }
    }

    /**
     * Always false below API 23, where permissions are granted at install time.
     */
    fun shouldAskPermissionWriteExternalStorage() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED

    override fun onAuthCheck(listener: IAuthCheckListener?) {
        // A non-null listener finishes the check on the IO scope with this activity; a null one
        // shows the failed-login toast.
        if(listener != null) coroutineIO.launch { listener.onAuthCheckCoroutine(this@ActivityMain) }
        else showFailedMessage("Войти не удалось!")
    }

    override fun onError() = main()
    fun showFailedMessage(text: String){
        coroutineMain.launch { Toast.makeText(this@ActivityMain, text, Toast.LENGTH_SHORT).show() }
    }
    /**
     * A null user counts as a failed login and shows the toast; the screen stays as it is.
     */
    override fun onSuccess(user: User?){
        if (user != null) main()
        else showFailedMessage("Войти не удалось!")
    }

    fun showEditFragment(data: Data) {
        // Does nothing while presenter is null.
        presenter?.showEditFragment(data)
    }

    fun showRedactFragment(album: IAlbum? = null, iAudioTrack: IAudioTrack? = null){
        presenter?.showRedactFragment(album, iAudioTrack)
    }

    /**
     * This is a member extension, so it can be called only inside ActivityMain. Each call adds
     * another watcher, and earlier watchers stay attached.
     */
    fun EditText.afterTextChanged(afterTextChanged: (text: String) -> Unit) { addTextChangedListener(AfterTextChangedWatcher(afterTextChanged)) }
}

/**
 * Only afterTextChanged is forwarded; a null Editable reaches the callback as the string "null"
 * because toString is called on a nullable receiver.
 */
private class AfterTextChangedWatcher(val onAfterTextChanged: (text: String) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable?) { onAfterTextChanged(s.toString()) }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
