/*
 * Data holder for one audio track: ids, title, artist, duration, cover URLs and several hash
 * strings. Every field is exposed through a getter, and only contentUrl has a setter. isAvailable
 * derives playability from two of the hashes.
 */
package ru.quasatec.vkontakte.model;

import java.util.List;

import ru.quasatec.vkontakte.api.IAudioTrack;

public class AudioTrack implements IAudioTrack {

	/**
	 * Boxed ids may be null, and toString then prints "null".
	 */
	private Long ownerId;
	private Long id;
	private String rawId;
	private String encryptedUrl;
	private String title;
	private int duration;
	private String addHash;
	private String editHash;
	private String deleteHash;
	private String hash2;
	private String hash4;
	private String hash5;
	private List<String> coverUrls;
	private Long albumId;
	private String artist;
	private String contentUrl;
	
	public Long getOwnerId() {
		return ownerId;
	}
	
	@Override
	public Long getId() {
		return id;
	}
	
	public String getRawId() {
		return rawId;
	}
	
	public String getEncryptedUrl() {
		return encryptedUrl;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public String getArtist() {
		return artist;
	}
	
	@Override
	public int getDuration() {
		return duration;
	}
	
	public String getAddHash() {
		return addHash;
	}
	
	public String getEditHash() {
		return editHash;
	}
	
	public String getDeleteHash() {
		return deleteHash;
	}
	
	public String getHash2() {
		return hash2;
	}

	public String getHash4() {
		return hash4;
	}

	public String getHash5() {
		return hash5;
	}

	@Override
	public List<String> getCoverUrls() {
		return coverUrls;
	}
	
	@Override
	public Long getAlbumId() {
		return albumId;
	}

	@Override
	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	
	/**
	 * True only when hash2 and hash5 are both non-null and non-empty, e.g. hash2="a" with hash5=""
	 * gives false.
	 */
	public boolean isAvailable() {
		return hash2 != null && hash5 != null && !hash2.isEmpty() && !hash5.isEmpty();
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// Leaves out the hash fields other than editHash, as well as the URLs and albumId. The
		// trailing newline prints each track on its own line.
		b.append(getClass().getName());
		b.append(" [ownerId=").append(ownerId);
		b.append(", id=").append(id);
		b.append(", rawId=").append(rawId);
		b.append(", title=").append(title);
		b.append(", editHash=").append(editHash);
		b.append(", duration=").append(duration);
		b.append(", coverUrls=").append(coverUrls);
		b.append(", artist=").append(artist).append("]\n");
		return b.toString();
	}
	

}
