/*
 * Supplies a pager with three device-music pages: tracks, albums and artists, in that order.
 * getItem and getPageTitle resolve a position against the same position fields, creating a new
 * fragment or returning a title string read from resources at construction.
 */
package ru.braralio.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import ru.braralio.R
import ru.braralio.fragments.devicemusic.SubAlbumFragment
import ru.braralio.fragments.devicemusic.SubArtistFragment
import ru.braralio.fragments.devicemusic.SubTrackFragment

class DeviceMusicAdapter(
    fragmentManager: FragmentManager,
    val context: Context
) :
    FragmentPagerAdapter(fragmentManager) {
    /**
     * These positions are shared by getItem and getPageTitle, so changing one moves both the page
     * fragment and its title.
     */
    private var TRACK_POSITION: Int = 0
    private val DONE_FRAGMENTS = 3
    private val ALBUM_POSITION = 1
    private val ARTIST_POSITION = 2
    private val GANRE_POSITION = 3
    /**
     * Titles are resolved once at construction and follow the context's configuration at that
     * moment.
     */
    private val TRACKS_TITLE = context.getString(R.string.tracks_device)
    private val ALBUMS_TITLE = context.getString(R.string.albums_device)
    private val ARTISTS_TITLE = context.getString(R.string.artists_device)
    private val GANRES_TITLE = context.getString(R.string.ganres_device)

    override fun getCount(): Int = DONE_FRAGMENTS

    /**
     * Builds a fresh fragment per call; FragmentPagerAdapter calls this only when no fragment for
     * that position is already attached.
     */
    override fun getItem(position: Int): Fragment? {
        return if (position == TRACK_POSITION) {
            SubTrackFragment()
        } else if (position == ALBUM_POSITION) {
            SubAlbumFragment()
        } else if (position == ARTIST_POSITION) {
            SubArtistFragment()
        } else null
    }


    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == TRACK_POSITION) {
            TRACKS_TITLE
        } else if (position == ALBUM_POSITION) {
            ALBUMS_TITLE
        } else if (position == ARTIST_POSITION) {
            ARTISTS_TITLE
        } else if (position == GANRE_POSITION) {
            GANRES_TITLE
        } else null
    }

}
