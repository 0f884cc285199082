/*
 * Builds a DataManagerImpl from the app on construction, then creates one UpdatePresenterImpl on
 * the first request and returns that same presenter on every later call.
 */
package ru.braralio.provider.update

import android.content.Context

import ru.braralio.app.App

class Updater(private val app: App) {

    private val mBraraLioDM: DataManager

    private var updatePresener: UpdatePresenter? = null

    /**
     * Singleton
     */
    fun getInstanceUpdater(context: Context): UpdatePresenter {
        // Only the first call's context reaches the presenter; contexts passed on later calls are
        // ignored.
        if (updatePresener == null) {
            updatePresener = UpdatePresenterImpl(context, mBraraLioDM)
        }
        return updatePresener!!
    }

    init {
        mBraraLioDM = DataManagerImpl(app)
    }
}
