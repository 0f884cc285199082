/*
 * Read-only view of an album: id, title, cover URLs, author.
 */
package ru.quasatec.vkontakte.api;

import java.util.List;

public interface IAlbum {

    Long getId();

    String getTitle();

    List<String> getCoverUrls();

    String getAuthor();

}
