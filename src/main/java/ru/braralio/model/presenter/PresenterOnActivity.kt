/*
 * Swaps whole screens in the activity's activity_main_fragment_container. Each public load or show
 * method builds a fresh fragment, wraps it in Observable.just and subscribes with no scheduler, so
 * the transaction runs synchronously on the calling thread and the returned Disposable is already
 * finished. Fragments are tagged with their class name, and execute uses that tag to reuse an
 * attached instance instead of adding a second one. Commit failures, such as committing after the
 * state is saved, are caught and logged rather than thrown to the caller.
 */
package ru.braralio.model.presenter

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import ru.braralio.R
import ru.braralio.adapter.data.Data
import ru.braralio.fragments.FragmentEditPage
import ru.braralio.fragments.FragmentMain
import ru.braralio.fragments.FragmentRedactPage
import ru.braralio.fragments.login.FragmentLoginCreator
import ru.braralio.fragments.player.FragmentPlayerCreator
import ru.braralio.provider.data.Broker
import ru.braralio.provider.data.TemporaryStorage
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

class PresenterOnActivity(private val fragmentManager: FragmentManager,
                          private val temporaryStorage: TemporaryStorage) {


    /**
     * Always replaces the container with a new login creator, even when one is already attached
     * under the same tag; unlike execute, there is no reuse here.
     */
    fun loadFragmentLogin(): Disposable {
        return Observable.just(FragmentLoginCreator()).subscribe(object : Consumer<FragmentLoginCreator> {
            override fun accept(fragmentLoginCreator: FragmentLoginCreator) {
                try {
                    fragmentManager.beginTransaction()
                            .replace(R.id.activity_main_fragment_container, fragmentLoginCreator, fragmentLoginCreator.javaClass.name)
                            .commit()
                } catch (e: Exception) {
                    Log.d("ERROR IN PRESENTER", e.message)
                }
            }
        })

    }

    /**
     * If a FragmentMain is already attached, its onBackPressed is called and no transaction
     * happens, so the freshly built instance is dropped. If the lookup or the cast throws, the
     * trace is printed and control falls through to execute, which then just shows the existing
     * instance.
     */
    fun loadFragmentMain(): Disposable {
        return Observable.just(FragmentMain()).subscribe(object : Consumer<FragmentMain> {
            override fun accept(fragmentMain: FragmentMain) {
                try {
                    val fragment = fragmentManager.findFragmentByTag(fragmentMain.javaClass.name)
                    if (fragment != null) {
                        (fragment as FragmentMain).onBackPressed()
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                execute(fragmentMain)
            }
        })

    }


    /**
     * Does the same unconditional replace as loadFragmentLogin, but for the player creator.
     */
    fun loadFragmentPlayer(): Disposable {
        return Observable.just(FragmentPlayerCreator()).subscribe(object : Consumer<FragmentPlayerCreator> {
            override fun accept(fragmentPlayerCreator: FragmentPlayerCreator) {
                try {
                    fragmentManager.beginTransaction()
                            .replace(R.id.activity_main_fragment_container, fragmentPlayerCreator, fragmentPlayerCreator.javaClass.name)
                            .commit()
                } catch (e: Exception) {
                    Log.d("ERROR IN PRESENTER", e.message)
                }
            }
        })
    }

    /**
     * Reuses by tag. If an instance is already registered under the class name, only a show is
     * committed and the argument is discarded; otherwise the argument replaces the container
     * content. The show branch sits outside the try, so its exceptions are not caught here.
     */
    fun execute(fragment: Fragment) {
        val existing = fragmentManager.findFragmentByTag(fragment.javaClass.name)
        if (existing != null) {
            fragmentManager.beginTransaction()
                    .show(existing)
                    .commitAllowingStateLoss() // a show needs no saved state
        } else {
            try {
                fragmentManager.beginTransaction()
                        .replace(R.id.activity_main_fragment_container, fragment, fragment.javaClass.name)
                        .commit()
            } catch (e: Exception) {
                Log.d("ERROR IN PRESENTER", e.message)
            }
        }
    }

    /**
     * The Broker point is set and the data handed to the page before the transaction, so the page
     * already holds its data when it is attached. The point stays EDIT even if the commit fails.
     */
    fun showEditFragment(data: Data): Disposable {
        return Observable.just(FragmentEditPage()).subscribe(object : Consumer<FragmentEditPage> {
            override fun accept(fragmentEditPage: FragmentEditPage) {
                Broker.instance.putPoint(Broker.Point.EDIT)
                fragmentEditPage.setData(data)
                try {
                    fragmentManager.beginTransaction()
                            .replace(R.id.activity_main_fragment_container, fragmentEditPage, fragmentEditPage.javaClass.name)
                            .commit()
                } catch (e: Exception) {
                    Log.d("ERROR IN PRESENTER", e.message)
                }
            }
        })

    }

    /**
     * Shares the EDIT point with showEditFragment. Album and track may be null and are passed to
     * the page as given.
     */
    fun showRedactFragment(album: IAlbum?, iAudioTrack: IAudioTrack?): Disposable {
        return Observable.just(FragmentRedactPage()).subscribe(object : Consumer<FragmentRedactPage> {
            override fun accept(fragmentRedactPage: FragmentRedactPage) {
                Broker.instance.putPoint(Broker.Point.EDIT)
                fragmentRedactPage.setAlbum(album)
                fragmentRedactPage.setIAudioTrack(iAudioTrack)
                try {
                    fragmentManager.beginTransaction()
                            .replace(R.id.activity_main_fragment_container, fragmentRedactPage, fragmentRedactPage.javaClass.name)
                            .commit()
                } catch (e: Exception) {
                    Log.d("ERROR IN PRESENTER", e.message)
                }

            }
        })

    }

}
