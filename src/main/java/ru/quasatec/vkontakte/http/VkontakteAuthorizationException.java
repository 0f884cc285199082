/*
 * Checked exception for a failed VK login or invalid session. The no-argument constructor uses
 * "bad remixsid" as its message.
 */
package ru.quasatec.vkontakte.http;

public class VkontakteAuthorizationException extends Exception {
	private static final String DEFAULT_MESSAGE = "bad remixsid";
	private static final long serialVersionUID = -8322995907285165871L;

	public VkontakteAuthorizationException() {
		super(DEFAULT_MESSAGE);
	}

	public VkontakteAuthorizationException(String msg) {
		super(msg);
	}
}
