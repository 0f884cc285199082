package ru.quasatec.vkontakte.model;

import java.util.List;

import ru.quasatec.vkontakte.api.IAlbum;

/**
 * A playlist of the authorized user. Gson fills id, title and editHash; the cover URLs, the author
 * and the year are set by the deserializer.
 */
public class Album implements IAlbum {

	private Long id;
	private String title;
	private String editHash;
	private List<String> coverUrls;
	private String author;
	private int year;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public String getEditHash() {
		return editHash;
	}

	@Override
	public List<String> getCoverUrls() {
		return coverUrls;
	}

	public void setCoverUrls(List<String> coverUrls) {
		this.coverUrls = coverUrls;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [id=" + id + ", title=" + title + ", author=" + author + ", year=" + year + "]";
	}
}
