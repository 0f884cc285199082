/*
 * Immutable user record: the constructor sets all four fields once and the getters return them.
 * Nothing is checked, so any field may be null, and since there is no equals, users compare by
 * identity.
 */
package ru.quasatec.vkontakte.model;

/**
 * A site user: the authorized one or a friend.
 */
public class User {

	private final Long id;
	private final String firstName;
	private final String lastName;
	private final String avatarUrl;

	public User(Long id, String firstName, String lastName, String avatarUrl) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.avatarUrl = avatarUrl;
	}

	public Long getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
