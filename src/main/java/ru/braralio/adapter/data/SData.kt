package ru.braralio.adapter.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ru.braralio.R

/**
 * One entry of a menu: its text and icon. The callbacks tell the entries apart by their class, so
 * the hierarchy is open (not sealed) and a `when` over it needs no else branch.
 */
abstract class SData(@StringRes val title: Int, @DrawableRes val image: Int) {

    /** Actions on a single track. */
    abstract class SDataForTrack(@StringRes title: Int, @DrawableRes image: Int) : SData(title, image) {
        class AddTrack : SDataForTrack(R.string.add_into_my_music, R.drawable.add_gray)
        class RemoveTrack : SDataForTrack(R.string.delete_from_my_music, R.drawable.ic_downloads_delete)
        class PlayNextTrack : SDataForTrack(R.string.add_into_current_playlist, R.drawable.queue_music_inactive)
        class Download : SDataForTrack(R.string.download, R.drawable.ic_download)
        class Delete : SDataForTrack(R.string.delete, R.drawable.ic_downloads_delete)
        class AddIntoPlaylist : SDataForTrack(R.string.add_into_set, R.drawable.ic_tabs_sets_off)
        class DeleteFromPlaylist : SDataForTrack(R.string.delete, R.drawable.ic_downloads_delete)
    }

    /** Actions on a whole list: most open the edit page to choose the tracks first. */
    abstract class SDataForList(@StringRes title: Int, @DrawableRes image: Int) : SData(title, image) {
        class ChooseAndAddIntoMyMusic : SDataForList(R.string.choose_and_add_into_my_music, R.drawable.add_gray)
        class ChooseAndDeleteFromMyMusic : SDataForList(R.string.choose_and_delete_from_my_music, R.drawable.ic_downloads_delete)
        class ChooseAndAddIntoPlaylist : SDataForList(R.string.choose_and_add_into_playlist, R.drawable.queue_music_inactive)
        class ChooseAndAddIntoSet : SDataForList(R.string.choose_and_add_into_set_title, R.drawable.ic_tabs_sets_off)
        class ChooseAndDownload : SDataForList(R.string.choose_and_download, R.drawable.ic_download)
        class ChooseAndDeleteFromDevice : SDataForList(R.string.choose_and_delete_title, R.drawable.ic_downloads_delete)
        class Sort : SDataForList(R.string.sort, R.drawable.ic_radio_selected)
    }

    /** Actions on a device album. */
    abstract class SDataForAlbum(@StringRes title: Int, @DrawableRes image: Int) : SData(title, image) {
        class Edit : SDataForAlbum(R.string.edit_tags, R.drawable.ic_add_cover)
    }
}
