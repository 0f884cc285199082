/*
 * Entry point of the client. A caller authorizes with a login and password and receives the
 * outcome through a listener. The caller then reaches the authorized user and the track and album
 * operation groups. AlbumOperations reads the user's id from here as the owner id.
 */
package ru.quasatec.vkontakte.api;

import ru.quasatec.vkontakte.http.HttpClientException;
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException;
import ru.quasatec.vkontakte.model.User;

public interface IVkontakteApi {

    void authorize(String login, String password, IVkontakteAuthorizationListener authorizationListener)
            throws HttpClientException, VkontakteAuthorizationException;

    User getAuthorizedUser() throws HttpClientException, VkontakteAuthorizationException;

    ITrackOperations audioTracks();

    IAlbumOperations albums();

}
