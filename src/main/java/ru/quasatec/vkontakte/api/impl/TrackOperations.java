package ru.quasatec.vkontakte.api.impl;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.normevel.core.utils.ValueHolder;
import ru.quasatec.vkontakte.api.ITrackOperations;
import ru.quasatec.vkontakte.api.IVkontakteApi;
import ru.quasatec.vkontakte.http.HttpClientException;
import ru.quasatec.vkontakte.http.IHttpClient;
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException;
import ru.quasatec.vkontakte.model.Album;
import ru.quasatec.vkontakte.model.AudioTrack;
import ru.quasatec.vkontakte.model.User;

/**
 * Track operations over the site's al_audio.php acts. Track lists come as a payload whose data is a
 * list of track objects with lower_case_with_underscores keys, paged like the album list.
 */
public class TrackOperations implements ITrackOperations {

    private static final String AUDIO_URL = "https://vk.com/al_audio.php";

    /**
     * The playlist id that stands for all tracks of an owner.
     */
    private static final long ALL_TRACKS_PLAYLIST_ID = -1;

    private static final Type TRACK_LIST_TYPE = new TypeToken<List<AudioTrack>>(){}.getType();

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(String.class, StringGsonTypeAdapter.instance())
            .create();

    private final IHttpClient httpClient;
    private final IVkontakteApi api;

    TrackOperations(IHttpClient httpClient, IVkontakteApi api) {
        this.httpClient = httpClient;
        this.api = api;
    }

    @Override
    public List<AudioTrack> search(String query) throws HttpClientException, VkontakteAuthorizationException {
        Map<String, String> params = createSectionParams("search");
        params.put("q", query);
        return loadTracks(params);
    }

    @Override
    public List<AudioTrack> get() throws HttpClientException, VkontakteAuthorizationException {
        return get(api.getAuthorizedUser());
    }

    /**
     * The albums are the authorized user's playlists, so the user is their owner.
     */
    @Override
    public List<AudioTrack> get(Album album) throws HttpClientException, VkontakteAuthorizationException {
        return loadTracks(createPlaylistParams(api.getAuthorizedUser().getId(), album.getId()));
    }

    @Override
    public List<AudioTrack> get(User user) throws HttpClientException, VkontakteAuthorizationException {
        return loadTracks(createPlaylistParams(user.getId(), ALL_TRACKS_PLAYLIST_ID));
    }

    @Override
    public List<AudioTrack> getPopular() throws HttpClientException, VkontakteAuthorizationException {
        return loadTracks(createSectionParams("popular"));
    }

    @Override
    public List<AudioTrack> getNew() throws HttpClientException, VkontakteAuthorizationException {
        return loadTracks(createSectionParams("new"));
    }

    @Override
    public List<AudioTrack> getRecommended() throws HttpClientException, VkontakteAuthorizationException {
        return loadTracks(createSectionParams("recoms"));
    }

    /**
     * Asks the site again for the available tracks (those with hash2 and hash5) and sets each one's
     * contentUrl to the address the site gives for it. The address is used as served: no decoding
     * is done here. Unavailable tracks keep their contentUrl; the given list is returned.
     */
    @Override
    public List<AudioTrack> decrypt(List<AudioTrack> tracks) throws Exception {
        StringBuilder ids = new StringBuilder();

        for (AudioTrack track : tracks) {
            if (track.isAvailable()) {
                if (ids.length() > 0) {
                    ids.append(",");
                }

                ids.append(track.getRawId()).append("_").append(track.getHash2()).append("_").append(track.getHash5());
            }
        }

        if (ids.length() == 0) {
            return tracks;
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("act", "reload_audio");
        params.put("al", "1");
        params.put("ids", ids.toString());

        List<AudioTrack> reloaded = GSON.fromJson(checkAuthorized(httpClient.post(AUDIO_URL, params)), TRACK_LIST_TYPE);
        Map<String, String> urls = new HashMap<>();

        for (AudioTrack track : reloaded) {
            urls.put(track.getRawId(), track.getEncryptedUrl());
        }

        for (AudioTrack track : tracks) {
            if (urls.containsKey(track.getRawId())) {
                track.setContentUrl(urls.get(track.getRawId()));
            }
        }

        return tracks;
    }

    /**
     * Returns the edited track as the site answers it, or null when the answer holds none.
     */
    @Override
    public AudioTrack edit(AudioTrack track, String performer, String title) throws HttpClientException {
        Map<String, String> params = new LinkedHashMap<>();

        params.put("act", "edit_audio");
        params.put("aid", String.valueOf(track.getId()));
        params.put("al", "1");
        params.put("hash", track.getEditHash());
        params.put("oid", String.valueOf(track.getOwnerId()));
        params.put("performer", performer);
        params.put("title", title);

        return parseTrack(httpClient.post(AUDIO_URL, params));
    }

    /**
     * Adds the track to the authorized user's tracks. Returns the user's copy as the site answers
     * it, or null when the answer holds none.
     */
    @Override
    public AudioTrack add(AudioTrack track) throws HttpClientException {
        Map<String, String> params = new LinkedHashMap<>();

        params.put("act", "add");
        params.put("al", "1");
        params.put("audio_id", String.valueOf(track.getId()));
        params.put("audio_owner_id", String.valueOf(track.getOwnerId()));
        params.put("hash", track.getAddHash());

        return parseTrack(httpClient.post(AUDIO_URL, params));
    }

    @Override
    public void add(AudioTrack track, Long albumId) throws HttpClientException, VkontakteAuthorizationException {
        Map<String, String> params = new LinkedHashMap<>();

        params.put("act", "add_to_playlist");
        params.put("al", "1");
        params.put("audio_id", String.valueOf(track.getId()));
        params.put("audio_owner_id", String.valueOf(track.getOwnerId()));
        params.put("hash", track.getAddHash());
        params.put("playlist_id", String.valueOf(albumId));
        params.put("playlist_owner_id", String.valueOf(api.getAuthorizedUser().getId()));

        checkAuthorized(httpClient.post(AUDIO_URL, params));
    }

    @Override
    public void delete(AudioTrack track) throws HttpClientException, VkontakteAuthorizationException {
        Map<String, String> params = new LinkedHashMap<>();

        params.put("act", "delete_audio");
        params.put("aid", String.valueOf(track.getId()));
        params.put("al", "1");
        params.put("hash", track.getDeleteHash());
        params.put("oid", String.valueOf(track.getOwnerId()));

        checkAuthorized(httpClient.post(AUDIO_URL, params));
    }

    /**
     * The track object in the answer's data, or null when the data is no object (a refusal or a
     * lost session).
     */
    private static AudioTrack parseTrack(String html) {
        JsonElement json = Utils.parsePayLoad(html).getData();
        return json.isJsonObject() ? GSON.fromJson(json, AudioTrack.class) : null;
    }

    private Map<String, String> createSectionParams(String section) {
        Map<String, String> params = new LinkedHashMap<>();

        params.put("act", "load_section");
        params.put("al", "1");
        params.put("type", section);

        return params;
    }

    private Map<String, String> createPlaylistParams(Long ownerId, Long playlistId) {
        Map<String, String> params = createSectionParams("playlist");

        params.put("owner_id", String.valueOf(ownerId));
        params.put("playlist_id", String.valueOf(playlistId));

        return params;
    }

    /**
     * Missing data or code 3 is treated as lost authorization, as in the album list.
     */
    private static JsonElement checkAuthorized(String html) throws VkontakteAuthorizationException {
        Payload payload = Utils.parsePayLoad(html);
        JsonElement json = payload.getData();

        if (json == null || json.isJsonNull() || payload.getCode() == 3) {
            throw new VkontakteAuthorizationException();
        }

        return json;
    }

    /**
     * Pages through a track list the way the album list is paged: an error is stored and ends
     * paging, then it is rethrown.
     */
    private List<AudioTrack> loadTracks(final Map<String, String> params)
            throws HttpClientException, VkontakteAuthorizationException {
        final ValueHolder<Exception> exceptionHolder = new ValueHolder<>();
        final List<AudioTrack> result = new ArrayList<>();
        RangedDataProcessor rangedDataProcessor = new RangedDataProcessor(RangedDataProcessor.DEFAULT_LIMIT) {
            @Override
            protected long processRange(long limit, long offset) {
                try {
                    Map<String, String> rangeParams = new LinkedHashMap<>(params);
                    rangeParams.put("count", String.valueOf(limit));
                    rangeParams.put("offset", String.valueOf(offset));

                    List<AudioTrack> tracks = GSON.fromJson(checkAuthorized(httpClient.post(AUDIO_URL, rangeParams)),
                            TRACK_LIST_TYPE);
                    result.addAll(tracks);

                    return result.size();
                } catch (Exception e) {
                    exceptionHolder.setValue(e);
                }

                return 0;
            }
        };

        rangedDataProcessor.execute();

        Exception e = exceptionHolder.getValue();

        if (e instanceof HttpClientException) {
            throw (HttpClientException) e;
        }

        if (e instanceof VkontakteAuthorizationException) {
            throw (VkontakteAuthorizationException) e;
        }

        if (e != null) {
            throw new HttpClientException(e);
        }

        return result;
    }
}
