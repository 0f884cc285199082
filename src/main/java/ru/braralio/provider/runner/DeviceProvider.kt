/*
 * Holds a shared in-memory queue of song models and derives tracks, albums and artists from it.
 * Songs are appended by the set methods and removed by track id or cleared by refresh; each getter
 * rebuilds its list from the queue on every call, collapsing duplicates by id with the first match
 * in queue order kept.
 */
package ru.braralio.provider.runner

import java.util.concurrent.ConcurrentLinkedQueue

import ru.braralio.provider.runner.Runner.SongModel
import ru.quasatec.vkontakte.api.IAlbum
import ru.quasatec.vkontakte.api.IAudioTrack

class DeviceProvider {

    @Volatile var songModels = ConcurrentLinkedQueue<SongModel>()

    fun setSongModel(song:SongModel){
        songModels.add(song)
    }

    fun setSongModels(songs:List<SongModel>) {
        songModels.addAll(songs)
    }
    fun refresh(){
        songModels.clear()
    }
    fun deleteSongModel(iAudioTrack: IAudioTrack){
        // Only the first song with a matching id is removed; other songs sharing that id stay.
        songModels.firstOrNull { el-> el.id == iAudioTrack.id }?.let { el-> songModels.remove(el) }
    }
    // Unique tracks by id, keeping the first occurrence
    fun getTracks():List<IAudioTrack>{
        val tracks = songModels.map { el->el.iAudioTrack() }.toMutableList()
        // For ids [5, 3, 5] this yields the tracks for 5 and 3, in that order.
        return tracks.map { el->el.id }
            .toMutableSet().mapNotNull { id -> tracks.firstOrNull { el->el.id == id } }.toMutableSet().toMutableList()
    }
    // Albums of songs that are not the album's own title track, unique by id
    fun getAlbums():List<IAlbum>{
        // A song is dropped when its title equals its album's title, or when its album or album id
        // is null.
        val albums: List<IAlbum> = songModels.filter{el->el.title != el.album?.title}
            .filter{el->el.album?.id!=null}
            .mapNotNull{el->el.album}.toMutableList()
        return albums.map { el->el.id }.toMutableSet()
            .mapNotNull {id->albums.firstOrNull{el->el.id==id}}
            .toMutableSet().toMutableList()
    }
    fun getArtists():List<DArtist>{
        return songModels.filter{el->el.artist!=null}
            .mapNotNull { el->el.artist }
            .toMutableSet().map{ el->DArtist(el.id, el.name, mutableSetOf<String>()
                .apply {
                    val coversFromAlbums = getAlbumsByArtist(el).map {el->el.getCoverUrls()}
                    // Album covers win; track covers are used only when no album is found, even if
                    // the albums found have no covers.
                    if (coversFromAlbums.isNotEmpty()) addAll(coversFromAlbums.flatten())
                    else{
                        val coversFromTracks = getTracksByArtist(el).map { el->el.getCoverUrls() }
                        if (coversFromTracks.isNotEmpty()) addAll(coversFromTracks.flatten())
                    }
                }.toList()
            )}
    }
    fun getAlbumsByArtist(artist: DArtist):List<IAlbum>{
        // Matches by id or by name, whereas the track lookups below match by id only.
        return songModels.filter{el->artist.id==el.artist?.id || artist.name == el.artist?.name}
            .mapNotNull{el->el.album}.toSet().toMutableList()
    }
    fun getByAlbum(album: IAlbum):List<IAudioTrack>{
        // A song's album id is compared with the given album's id.
        return songModels.filter { el->el.album?.id == album.id }
            .map { el->el.id }.toMutableSet()
            .mapNotNull {id->songModels.firstOrNull{ el-> el.id==id}?.iAudioTrack()}
    }
    fun getTracksByArtist(artist: DArtist):List<IAudioTrack>{
        return songModels.filter{el->el.artist?.id==artist.id}
            .map { el->el.id }.toMutableSet()
            .mapNotNull {id->songModels.firstOrNull{el->el.id == id}}
            .map { el->el.iAudioTrack() }
    }
    private fun getTracksByArtist(artist: Artist):List<IAudioTrack>{
        return songModels.filter{el->el.artist?.id==artist.id}
            .map { el->el.id }.toMutableList()
            .mapNotNull {id->songModels.firstOrNull{el->el.id == id}}
            .map { el->el.iAudioTrack() }
    }
    private fun getAlbumsByArtist(artist: Artist):List<IAlbum>{
        return songModels.filter{el->artist.id==el.artist?.id || artist.name == el.artist?.name}
            .map { el->el.id }.toMutableSet()
            .mapNotNull { id->songModels.firstOrNull{el->el.id==id}?.album }
    }
    data class DArtist(
        val id: Long,
        val name:String,
        val coverUrls:List<String>,
    )
    companion object{

        private var instance: DeviceProvider? = DeviceProvider()
        val entity @JvmName("entity") get() = getEntity()

        suspend fun getAfterRefresh(runner: Runner?):DeviceProvider{
            runner?.refresh()
            return this.getEntity()
        }
        /**
         * Returns the shared instance, creating it if null.
         */
        fun getEntity(): DeviceProvider {
            if (instance==null){
                instance = DeviceProvider()
            }
            return instance!!
        }
    }
}
