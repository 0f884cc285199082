/*
 * Bundles the string resources, track list, action function and IUpdateParList that describe one
 * screen where tracks are chosen and then acted on. The constructor is private, so instances come
 * only from the six companion factories. Each factory passes every argument straight through and
 * differs from the others only in its default resource ids. Callers must supply the list, the
 * action function and the IUpdateParList, and may override any default. The album and
 * titleForListAsAString default to null in every factory.
 */
package ru.braralio.adapter.data

import androidx.annotation.StringRes
import ru.braralio.R
import ru.braralio.fragments.IUpdateParList
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

/**
 * The list is kept as the same object the caller passed in, so later changes made through either
 * reference are seen by both. The three dialog fields are nullable here, but getDataWithDelete
 * declares them as non-null Int with resource defaults, so instances from that factory always
 * carry dialog texts.
 */
class Data private constructor (
    @StringRes
    val headText: Int,
    @StringRes
    val titleForList: Int,
    @StringRes
    val action: Int,

    val album: IAlbum? = null,
    val titleForListAsAString: String? = null,

    @StringRes
    val dialogTitle: Int? = null,
    @StringRes
    val dialogText: Int? = null,
    @StringRes
    val dialogActionButton: Int? = null,

    val list: MutableList<IAudioTrack>,

    val funcOfAction: (MutableList<IAudioTrack>) -> Unit,
    val iUpdateParList: IUpdateParList
) {
    /**
     * Every factory forwards its arguments positionally in constructor order, and receives the
     * action as func but stores it as funcOfAction. Adding, removing or reordering a constructor
     * parameter therefore means updating all six calls below, and a swap between two Int resource
     * parameters would still compile.
     */
    companion object {
        /**
         * This is the only factory whose dialogTitle, dialogText and dialogActionButton defaults
         * are real resources; the other five default all three to null.
         */
        fun getDataWithDelete(
            @StringRes
            headText: Int = R.string.choose_and_delete_title,
            @StringRes
            titleForList: Int = R.string.music_from_device,
            @StringRes
            action: Int = R.string.choose_and_delete,

            album: IAlbum? = null,
            titleForListAsAString: String? = null,

            @StringRes
            dialogTitle: Int = R.string.delete_choosing_music_from_device,

            @StringRes
            dialogText: Int = R.string.you_can_not_recover_deleted_music,
            @StringRes
            dialogActionButton: Int = R.string.delete,

            list: MutableList<IAudioTrack>,

            func: (MutableList<IAudioTrack>) -> Unit,
            iUpdateParList: IUpdateParList
        ) = Data(headText, titleForList, action, album, titleForListAsAString, dialogTitle, dialogText, dialogActionButton, list, func, iUpdateParList)

        /**
         * Shares its titleForList default, R.string.device_audious, with
         * getDataWithAddIntoPlaylistResources; the two differ only in their headText and action
         * defaults.
         */
        fun getDataWithAddIntoSetResources(
            @StringRes
            headText: Int = R.string.choose_and_add_into_set_title,
            @StringRes
            titleForList: Int = R.string.device_audious,
            @StringRes
            action: Int = R.string.add_into_set,

            album: IAlbum? = null,
            titleForListAsAString: String? = null,

            @StringRes
            dialogTitle: Int? = null,

            @StringRes
            dialogText: Int? = null,
            @StringRes
            dialogActionButton: Int? = null,

            list: MutableList<IAudioTrack>,

            func: (MutableList<IAudioTrack>) -> Unit,
            iUpdateParList: IUpdateParList
        ) = Data(headText, titleForList, action, album, titleForListAsAString, dialogTitle, dialogText, dialogActionButton, list, func, iUpdateParList)

        /**
         * Same parameters and pass-through as getDataWithAddIntoSetResources, with its own
         * headText and action defaults.
         */
        fun getDataWithAddIntoPlaylistResources(
            @StringRes
            headText: Int = R.string.choose_and_add_into_playlist,
            @StringRes
            titleForList: Int = R.string.device_audious,
            @StringRes
            action: Int = R.string.add_into_current_playlist,

            album: IAlbum? = null,
            titleForListAsAString: String? = null,

            @StringRes
            dialogTitle: Int? = null,

            @StringRes
            dialogText: Int? = null,
            @StringRes
            dialogActionButton: Int? = null,

            list: MutableList<IAudioTrack>,

            func: (MutableList<IAudioTrack>) -> Unit,
            iUpdateParList: IUpdateParList
        ) = Data(headText, titleForList, action, album, titleForListAsAString, dialogTitle, dialogText, dialogActionButton, list, func, iUpdateParList)

        /**
         * Defaults titleForList to R.string.audios, as getDataWithAddIntoMyMusic and
         * getDataWithDeleteFromMyMusic also do.
         */
        fun getDataWithDownload(
            @StringRes
            headText: Int = R.string.choose_and_download,
            @StringRes
            titleForList: Int = R.string.audios,
            @StringRes
            action: Int = R.string.download,

            album: IAlbum? = null,
            titleForListAsAString: String? = null,

            @StringRes
            dialogTitle: Int? = null,

            @StringRes
            dialogText: Int? = null,
            @StringRes
            dialogActionButton: Int? = null,

            list: MutableList<IAudioTrack>,

            func: (MutableList<IAudioTrack>) -> Unit,
            iUpdateParList: IUpdateParList
        ) = Data(headText, titleForList, action, album, titleForListAsAString, dialogTitle, dialogText, dialogActionButton, list, func, iUpdateParList)

        /**
         * Differs from getDataWithDownload only in the headText and action default resources.
         */
        fun getDataWithAddIntoMyMusic(
            @StringRes
            headText: Int = R.string.choose_and_add_into_my_music,
            @StringRes
            titleForList: Int = R.string.audios,
            @StringRes
            action: Int = R.string.add_into_my_music,

            album: IAlbum? = null,
            titleForListAsAString: String? = null,

            @StringRes
            dialogTitle: Int? = null,

            @StringRes
            dialogText: Int? = null,
            @StringRes
            dialogActionButton: Int? = null,

            list: MutableList<IAudioTrack>,

            func: (MutableList<IAudioTrack>) -> Unit,
            iUpdateParList: IUpdateParList
        ) = Data(headText, titleForList, action, album, titleForListAsAString, dialogTitle, dialogText, dialogActionButton, list, func, iUpdateParList)

        /**
         * Differs from getDataWithAddIntoMyMusic only in the headText and action default
         * resources, and leaves the dialog fields null.
         */
        fun getDataWithDeleteFromMyMusic(
            @StringRes
            headText: Int = R.string.choose_and_delete_from_my_music,
            @StringRes
            titleForList: Int = R.string.audios,
            @StringRes
            action: Int = R.string.delete_from_my_music,

            album: IAlbum? = null,
            titleForListAsAString: String? = null,

            @StringRes
            dialogTitle: Int? = null,

            @StringRes
            dialogText: Int? = null,
            @StringRes
            dialogActionButton: Int? = null,

            list: MutableList<IAudioTrack>,

            func: (MutableList<IAudioTrack>) -> Unit,
            iUpdateParList: IUpdateParList
        ) = Data(headText, titleForList, action, album, titleForListAsAString, dialogTitle, dialogText, dialogActionButton, list, func, iUpdateParList)
    }
}
