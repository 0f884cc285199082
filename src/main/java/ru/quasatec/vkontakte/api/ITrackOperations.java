/*
 * Track reads and writes for the authorized account. Reads return lists for a search query, the
 * user's own tracks, an album, another user, or the popular, new and recommended selections.
 * Writes edit, add or delete single tracks. AlbumOperations uses get(Album) to collect an album's
 * tracks before saving the album.
 */
package ru.quasatec.vkontakte.api;

import java.util.List;

import ru.quasatec.vkontakte.http.HttpClientException;
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException;
import ru.quasatec.vkontakte.model.Album;
import ru.quasatec.vkontakte.model.AudioTrack;
import ru.quasatec.vkontakte.model.User;

public interface ITrackOperations {
    /* read methods */

    List<AudioTrack> search(String query)
            throws HttpClientException, VkontakteAuthorizationException;

    List<AudioTrack> get() throws HttpClientException, VkontakteAuthorizationException;

    List<AudioTrack> get(Album album) throws HttpClientException, VkontakteAuthorizationException;

    List<AudioTrack> get(User user) throws HttpClientException, VkontakteAuthorizationException;

    List<AudioTrack> getPopular() throws HttpClientException, VkontakteAuthorizationException;

    List<AudioTrack> getNew() throws HttpClientException, VkontakteAuthorizationException;

    List<AudioTrack> getRecommended() throws HttpClientException, VkontakteAuthorizationException;

    /**
     * Takes a list of tracks and returns a list of tracks. It declares plain Exception, so callers
     * must handle any checked failure.
     */
    List<AudioTrack> decrypt(List<AudioTrack> tracks) throws Exception;

    /* write methods */

    AudioTrack edit(AudioTrack track, String performer, String title) throws HttpClientException;

    AudioTrack add(AudioTrack track) throws HttpClientException;

    /**
     * Unlike add(AudioTrack), this overload returns nothing and can also fail with an
     * authorization error.
     */
    void add(AudioTrack track, Long albumId) throws HttpClientException, VkontakteAuthorizationException;

    void delete(AudioTrack track) throws HttpClientException, VkontakteAuthorizationException;

}
