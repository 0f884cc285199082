/*
 * Album operations: list, look up by id, delete, rename and create. The read methods throw plain
 * Exception, while the write methods declare only HTTP and authorization failures. AlbumOperations
 * implements this interface and keeps an id-keyed cache of albums.
 */
package ru.quasatec.vkontakte.api;

import java.util.List;

import ru.quasatec.vkontakte.http.HttpClientException;
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException;
import ru.quasatec.vkontakte.model.Album;

public interface IAlbumOperations {

    List<Album> getAlbums() throws Exception;

    Album getAlbumById(Long id) throws Exception;

    boolean deleteAlbum(Long id, String hash) throws HttpClientException, VkontakteAuthorizationException;

    boolean renameAlbum(Album album, String title) throws HttpClientException, VkontakteAuthorizationException;

    Album addAlbum(String title) throws HttpClientException, VkontakteAuthorizationException;
}
