/*
 * Read-only view of an audio track: its content URL, album id, duration and covers.
 */
package ru.quasatec.vkontakte.api;

import java.util.List;

public interface IAudioTrack {

    Long getId();

    String getTitle();

    String getArtist();

    String getContentUrl();

    Long getAlbumId();

    int getDuration();

    List<String> getCoverUrls();
}
