/*
 * Album operations against the site's al_audio.php endpoint. Reads and edits are posted as form
 * parameters built in insertion order, and the HTML-wrapped JSON replies are parsed with
 * AlbumDeserializer. getAlbums pages through the list with RangedDataProcessor and replaces the
 * whole cache with the result. getAlbumById reads from that cache and fills it first when it is
 * empty. The delete, rename and add operations patch individual cache entries. The owner id comes
 * from api.getAuthorizedUser(), so every call first needs an authorized session.
 */
package ru.quasatec.vkontakte.api.impl;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.normevel.core.utils.ValueHolder;
import ru.quasatec.vkontakte.api.IAlbumOperations;
import ru.quasatec.vkontakte.api.IVkontakteApi;
import ru.quasatec.vkontakte.http.HttpClientException;
import ru.quasatec.vkontakte.http.IHttpClient;
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException;
import ru.quasatec.vkontakte.model.Album;
import ru.quasatec.vkontakte.model.AudioTrack;

public class AlbumOperations implements IAlbumOperations {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlbumOperations.class);

    /**
     * Page size for getAlbums; each request asks for at most this many albums.
     */
    private static final int GET_ALBUM_LIMIT = 50;

    /**
     * Pulls the creation hash out of the playlists page. addAlbum needs this hash before it can
     * post a new playlist.
     */
    private static final Pattern NEW_PLAYLIST_HASH_PATTERN = Pattern.compile("\"newPlaylistHash\":\"(.*?)\"");

    private final IHttpClient httpClient;
    private final IVkontakteApi api;
    /**
     * This is a synchronized wrapper, so compound steps that lock on the map itself
     * (check-then-fill, clear-then-putAll) exclude its single calls.
     */
    private final Map<Long, Album> albumsCache = Collections.synchronizedMap(new HashMap<>());

    public AlbumOperations(IHttpClient httpClient, IVkontakteApi api) {
        this.httpClient = httpClient;
        this.api = api;
    }

    @Override
    public List<Album> getAlbums() throws Exception {
        // processRange cannot throw checked exceptions. A failure is parked here and rethrown
        // after the loop, and the cache is left untouched in that case.
        final ValueHolder<Exception> exceptionHolder = new ValueHolder<>();
        final List<Album> result = new ArrayList<>();
        RangedDataProcessor rangedDataProcessor = new RangedDataProcessor(GET_ALBUM_LIMIT) {
            @Override
            protected long processRange(long limit, long offset) {
                try {
                    final String html = httpClient.post("https://vk.com/al_audio.php",
                            createGetAlbumsParams(limit, offset));

                    // Underscore naming matches the keys of this reply, such as grid_covers and
                    // author_line.
                    final Gson gson = new GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                            .registerTypeAdapter(Album.class, new AlbumDeserializer(
                                    FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES))
                            .registerTypeAdapter(String.class, StringGsonTypeAdapter.instance())
                            .create();

                    Payload payload = Utils.parsePayLoad(html);
                    JsonElement json = payload.getData();

                    // Missing data or payload code 3 is treated as an authorization failure. The
                    // exception is caught below and parked like any other.
                    if (json == null || payload.getCode() == 3) {
                        throw new VkontakteAuthorizationException();
                    }

                    List<Album> albums = gson.fromJson(json, new TypeToken<List<Album>>(){}.getType());
                    result.addAll(albums);

                    // Returns the running total, not the page size, because RangedDataProcessor
                    // compares it with offset plus limit. For example, 50 albums on page one
                    // return 50, which is not above 0+50, so the loop continues. If 30 more
                    // arrive, 80 is less than 50+50, so the loop stops.
                    return result.size();
                } catch (Exception e) {
                    exceptionHolder.setValue(e);
                }

                // Returning 0 ends the loop, because offset plus limit is always above 0.
                return 0;
            }
        };

        rangedDataProcessor.execute();

        if (exceptionHolder.isNotNull()) {
            throw exceptionHolder.getValue();
        }

        updateAlbumsCache(result);

        return result;
    }

    private Map<String, String> createGetAlbumsParams(long limit, long offset)
            throws HttpClientException, VkontakteAuthorizationException {
        Map<String, String> params = new LinkedHashMap<>();

        params.put("access_hash", "");
        params.put("act", "owner_playlists");
        params.put("al", "1");
        params.put("is_attach", "0");
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(limit));
        // Calls the API for the authorized user, so building the parameters can itself throw.
        params.put("owner_id", String.valueOf(api.getAuthorizedUser().getId()));

        return params;
    }

    @Override
    public Album getAlbumById(Long id) throws Exception {
        // The emptiness check and the fill run under the map lock, so concurrent first calls fetch
        // only once. An account with no albums leaves the cache empty, and every later call
        // fetches again.
        synchronized (albumsCache) {
            if (albumsCache.isEmpty()) {
                updateAlbumsCache(getAlbums());
            }
        }

        return albumsCache.get(id);
    }

    /**
     * The new map is built outside the lock. Only the clear and putAll hold it, so a reader
     * locking on the map never sees a half-replaced cache. If two albums share an id, the later
     * one wins.
     */
    private void updateAlbumsCache(List<Album> albums) {
        Map<Long, Album> cache = new HashMap<>();

        for (Album album : albums) {
            cache.put(album.getId(), album);
        }

        synchronized (albumsCache) {
            albumsCache.clear();
            albumsCache.putAll(cache);

            LOGGER.debug("Album cache is updated: {}", albumsCache);
        }
    }

    @Override
    public boolean deleteAlbum(Long id, String hash) throws HttpClientException, VkontakteAuthorizationException {
        String ownerId = String.valueOf(api.getAuthorizedUser().getId());
        httpClient.post("https://vk.com/al_audio.php",
                createDeleteAlbumParams(String.valueOf(id), ownerId, hash));
        albumsCache.remove(id);
        return true;
    }

    private Map<String, String> createDeleteAlbumParams(String albumId, String ownerId, String hash) {
        Map<String, String> params = new LinkedHashMap<>();

        params.put("act", "delete_playlist");
        params.put("al", "1");
        params.put("hash", hash);
        params.put("page_owner_id", ownerId);
        params.put("playlist_id", albumId);
        params.put("playlist_owner_id", ownerId);

        return params;
    }

    @Override
    public boolean renameAlbum(Album album, String title) throws HttpClientException, VkontakteAuthorizationException {
        String ownerId = String.valueOf(api.getAuthorizedUser().getId());
        String html = httpClient.post("https://vk.com/al_audio.php",
                createRenameAlbumParams(album, ownerId, title));

        // The album JSON sits between the "<!json>" marker and the next "<!>". Without the marker
        // the method returns false and changes nothing.
        int tagStartPos = html.indexOf("<!json>");
        int tagEndPos = html.indexOf("<!>", tagStartPos);

        if (tagStartPos != -1) {
            tagStartPos = tagStartPos + "<!json>".length();
            String json = html.substring(tagStartPos, tagEndPos);
            Album newAlbum = new GsonBuilder()
                    .registerTypeAdapter(Album.class, new AlbumDeserializer(FieldNamingPolicy.IDENTITY))
                    .registerTypeAdapter(String.class, StringGsonTypeAdapter.instance())
                    .create().fromJson(json, Album.class);

            // The rename counts as successful only if the returned album has the same id. The
            // cached entry is then replaced by the parsed album, including its new cover data.
            boolean success = album.getId().equals(newAlbum.getId());

            if (success) {
                albumsCache.put(album.getId(), newAlbum);
            }

            return success;
        }

        return false;
    }

    private Map<String, String> createRenameAlbumParams(Album album, String ownerId, String title)
            throws HttpClientException, VkontakteAuthorizationException {
        Map<String, String> params = new LinkedHashMap<>();
        // Saving the album resends its current track list. The raw ids are joined with commas, so
        // tracks a and b give "a,b". An album with no tracks omits the Audios parameter.
        List<AudioTrack> tracks = api.audioTracks().get(album);

        if (!tracks.isEmpty()) {
            StringBuilder audios = new StringBuilder();

            for (AudioTrack track : tracks) {
                if (audios.length() > 0) {
                    audios.append(",");
                }

                audios.append(track.getRawId());
            }

            params.put("Audios", audios.toString());
        }

        params.put("act", "save_playlist");
        params.put("al", "1");
        params.put("cover", "0");
        params.put("description", "");
        // The album's edit hash authorizes the save. It must already be set on the Album passed
        // in, which is the case for albums obtained from getAlbums.
        params.put("hash", album.getEditHash());
        params.put("owner_id", ownerId);
        params.put("playlist_id", String.valueOf(album.getId()));
        params.put("title", title);

        return params;
    }

    @Override
    public Album addAlbum(String title) throws HttpClientException, VkontakteAuthorizationException {
        String ownerId = String.valueOf(api.getAuthorizedUser().getId());
        String albumsListHtml = httpClient.get(String.format("https://vk.com/audios%s?section=playlists", ownerId));
        Matcher matcher = NEW_PLAYLIST_HASH_PATTERN.matcher(albumsListHtml);

        if (matcher.find()) {
            String hash = matcher.group(1);
            String html = httpClient.post("https://vk.com/al_audio.php",
                    createAddAlbumParams(ownerId, title, hash));

            int tagStartPos = html.indexOf("<!json>");
            int tagEndPos = html.indexOf("<!>", tagStartPos);

            if (tagStartPos != -1) {
                tagStartPos = tagStartPos + "<!json>".length();
                String json = html.substring(tagStartPos, tagEndPos);
                Album album = new GsonBuilder()
                        .registerTypeAdapter(Album.class, new AlbumDeserializer(FieldNamingPolicy.IDENTITY))
                        .registerTypeAdapter(String.class, StringGsonTypeAdapter.instance())
                        .create().fromJson(json, Album.class);
                albumsCache.put(album.getId(), album);
                return album;
            }
        }

        return null;
    }

    private Map<String, String> createAddAlbumParams(String ownerId, String title, String hash) {
        Map<String, String> params = new LinkedHashMap<>();

        params.put("act", "save_playlist");
        params.put("al", "1");
        params.put("cover", "0");
        params.put("description", "");
        params.put("hash", hash);
        params.put("owner_id", ownerId);
        // Playlist id 0 in a save_playlist post makes it a create rather than an edit of an
        // existing album.
        params.put("playlist_id", "0");
        params.put("title", title);

        return params;
    }
}
