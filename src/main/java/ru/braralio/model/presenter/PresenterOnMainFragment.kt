/*
 * Drives navigation inside the main screen: pages go into main_container and the mini player into
 * mini_player_container. Each method builds a fragment; some also record a Broker point or Broker
 * data and wire the page back to this presenter. The method then subscribes to Observable.just
 * synchronously and, except for the download page, hands the fragment to execute. execute shows an
 * instance already tagged with the same class name, or else replaces the target container. The
 * fragment manager can be swapped with changeFragmentManager, and later lookups and transactions
 * use the new one.
 */
package ru.braralio.model.presenter

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import ru.braralio.R
import ru.braralio.fragments.AbstractPage
import ru.braralio.fragments.FragmentAbout
import ru.braralio.fragments.FragmentSetsPage
import ru.braralio.fragments.FragmentSettingPage
import ru.braralio.fragments.devicemusic.ArtistFragment
import ru.braralio.fragments.devicemusic.DeviceMusicPageCreator
import ru.braralio.fragments.login.FragmentLogin
import ru.braralio.fragments.mymusic.FragmentMyMusicCreator
import ru.braralio.fragments.player.FragmentMiniPlayer
import ru.braralio.fragments.playlist.FragmentPlayListFromDevice
import ru.braralio.fragments.playlist.FragmentPlayListVk
import ru.braralio.fragments.playlist.FragmentPlayset
import ru.braralio.provider.data.Broker
import ru.braralio.provider.playlist.Playlist
import ru.braralio.provider.runner.DeviceProvider
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.model.Album

class PresenterOnMainFragment(private var supportFragmentManager: FragmentManager) {

    private val PAGE_CONTAINER = R.id.main_container
    private val MINI_PLAYER_CONTAINER = R.id.mini_player_container


    /**
     * The Broker point and artist are stored, and the artist set on the page, as soon as this is
     * called, before the subscription. The lambda ignores the emitted value and executes the
     * captured fragment.
     */
    fun showArtist(artist: DeviceProvider.DArtist): Disposable {
        val fragmentArtist = ArtistFragment()
        Broker.instance.putPoint(Broker.Point.ARTIST_DEVICE)
        Broker.instance.artist = artist
        fragmentArtist.setArtist(artist)
        return Observable.just(fragmentArtist).subscribe({
            execute(fragmentArtist)
        })

    }


    fun showAbout(): Disposable {
        return Observable.just(FragmentAbout()).subscribe(object : Consumer<FragmentAbout> {
            override fun accept(fragmentAbout: FragmentAbout) {
                execute(fragmentAbout)
            }
        })
    }


    /**
     * The creator receives this presenter before anything is attached. If a creator is already
     * attached under its class-name tag, its onBackPressed runs and the new one is dropped; a
     * lookup or cast failure is printed and falls through to execute. The nullable accept
     * parameter is unused, and the captured creator is used instead.
     */
    fun loadingMyMusicPage(): Disposable {
        val creator = FragmentMyMusicCreator()
        creator.setParentPresenter(this)
        return Observable.just(creator).subscribe(object: Consumer<FragmentMyMusicCreator>{
            override fun accept(fragmentMyMusicCreator: FragmentMyMusicCreator?) {
                try {
                    val fragment = supportFragmentManager.findFragmentByTag(creator.javaClass.name)
                    if (fragment != null) {
                        (fragment as FragmentMyMusicCreator).onBackPressed()
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                execute(creator)
            }
        })
    }



    /**
     * The page gets this presenter before the SETS point is recorded and the page executed.
     */
    fun setsPage(): Disposable {
        val fragmentSetsPage = FragmentSetsPage()
        fragmentSetsPage.setParentPresenter(this)
        return Observable.just(fragmentSetsPage).subscribe(object : Consumer<FragmentSetsPage> {
            override fun accept(fragmentSetsPage: FragmentSetsPage) {
                Broker.instance.putPoint(Broker.Point.SETS)
                execute(fragmentSetsPage)
            }
        })

    }

    /**
     * The playlist is set on a new page eagerly, while the SET_PLAYLIST point is recorded only
     * when the subscription runs, which is immediately.
     */
    fun loadPlayset(playlist: Playlist): Disposable {

        val fragmentPlayset = FragmentPlayset()
        fragmentPlayset.setPlaylist(playlist)
        return Observable.just(fragmentPlayset).subscribe(object : Consumer<FragmentPlayset> {
            override fun accept(fragmentPlayset: FragmentPlayset) {
                Broker.instance.putPoint(Broker.Point.SET_PLAYLIST)
                execute(fragmentPlayset)
            }
        })
    }

    /**
     * Bypasses execute: a new device music creator always replaces the page container, even if one
     * is already attached, and no Broker point is recorded.
     */
    fun loadingDownloadPage(): Disposable {
        return Observable.just(DeviceMusicPageCreator()).subscribe(object : Consumer<DeviceMusicPageCreator> {
            override fun accept(fragmentDevicePageCreator: DeviceMusicPageCreator) {
                try {
                    supportFragmentManager.beginTransaction()
                        .replace(PAGE_CONTAINER, fragmentDevicePageCreator, fragmentDevicePageCreator.javaClass.name)
                        .commit()
                } catch (e: Exception) {
                    Log.d("ERROR IN PRESENTER", e.message)
                }
            }
        })
    }


    fun loadingSettingPage(): Disposable {
        return Observable.just(FragmentSettingPage()).subscribe(object : Consumer<FragmentSettingPage> {
            override fun accept(fragmentSettingPage: FragmentSettingPage) {
                Broker.instance.putPoint(Broker.Point.SETTINGS)
                execute(fragmentSettingPage)
            }
        })

    }


    /**
     * Unlike login in the login presenter, this records no Broker point before executing.
     */
    fun loginPage(): Disposable {

        return Observable.just(FragmentLogin()).subscribe(object : Consumer<FragmentLogin> {
            override fun accept(fragmentLogin: FragmentLogin) {
                execute(fragmentLogin)
            }
        })
    }


    fun loadPlayList(album: IAlbum): Disposable {
        val page: AbstractPage
        // Only ru.quasatec Album instances open the VK page. Any other IAlbum is cast to
        // ru.braralio.mediaplayer.Album, and this throws ClassCastException before anything is
        // subscribed.
        if (album is Album) {
            val fragmentPlayList = FragmentPlayListVk()
            page = fragmentPlayList
            Broker.instance.putPoint(Broker.Point.PLAYLIST_VK)
            Broker.instance.album = album
            fragmentPlayList.setAlbum(album)
            fragmentPlayList.setParentPresenter(this)
        } else {
            val deviceAlbum = FragmentPlayListFromDevice()
            page = deviceAlbum
            Broker.instance.putPoint(Broker.Point.PLAYLIST_DEVICE)
            // Broker.album is updated before the cast below, so it holds the album even when that
            // cast throws.
            Broker.instance.album = album
            deviceAlbum.setAlbum(album as ru.braralio.mediaplayer.Album)
            deviceAlbum.setParentPresenter(this)
        }
        // page is the VK or device page chosen above, and both go into the page container through
        // execute.
        return Observable.just(page).subscribe(object : Consumer<AbstractPage> {
            override fun accept(fragment: AbstractPage) {
                execute(fragment)
            }
        })

    }


    /**
     * Passes the mini player container explicitly. Only a fresh replace uses it, because an
     * existing mini player is just shown.
     */
    fun showMiniPlayer(): Disposable {
        return Observable.just(FragmentMiniPlayer()).subscribe(object : Consumer<FragmentMiniPlayer> {
            override fun accept(fragmentMiniPlayer: FragmentMiniPlayer) {
                execute(fragmentMiniPlayer, MINI_PLAYER_CONTAINER)
            }
        })
    }

    /**
     * id defaults to the page container and only matters for replace. The show branch, outside the
     * try, lets its exceptions reach the caller.
     */
    fun execute(fragment: Fragment, id: Int = PAGE_CONTAINER) {
        val existing = supportFragmentManager.findFragmentByTag(fragment.javaClass.name)
        if (existing != null) {
            supportFragmentManager.beginTransaction().show(existing).commitAllowingStateLoss() // a show needs no saved state
        } else {
            try {
                supportFragmentManager.beginTransaction()
                        .replace(id, fragment, fragment.javaClass.name)
                        .commit()
            } catch (e: Exception) {
                Log.d("ERROR IN PRESENTER", e.message)
            }
        }
    }

    /**
     * Every method reads this field at call time, so calls after the swap look up tags and commit
     * through the new manager.
     */
    fun changeFragmentManager(fragmentManager: FragmentManager) {
        this.supportFragmentManager = fragmentManager
    }

}
