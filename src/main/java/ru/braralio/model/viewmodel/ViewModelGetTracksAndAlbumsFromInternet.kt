/*
 * Fetches every audio track and then every album from the VKontakte API within one call. It posts
 * loading, then either both lists as success or error = 1, so a failing albums request drops the
 * tracks already fetched.
 */
package ru.braralio.model.viewmodel

import ru.braralio.model.Result
import ru.braralio.model.ViewModel
import ru.braralio.model.success.SuccessGetTracksAndAlbumsState
import ru.quasatec.vkontakte.api.IVkontakteApi

class ViewModelGetTracksAndAlbumsFromInternet(private val vkontakteApi: IVkontakteApi) :
    ViewModel<SuccessGetTracksAndAlbumsState, Int, Int>() {

    fun get() {
        postData(Result(loading = 1))
        try {
            val tracks = vkontakteApi.audioTracks().get()
            val albums = vkontakteApi.albums().getAlbums()
            postData(Result(success = SuccessGetTracksAndAlbumsState(tracks, albums)))
        } catch (e: Exception) {
            e.printStackTrace()
            postData(Result(error = 1))
        }
    }
}
