/*
 * Checked exception that wraps a lower-level cause thrown inside the HTTP layer.
 */
package ru.quasatec.vkontakte.http;

public class HttpClientException extends Exception {
	private static final long serialVersionUID = -3679897944426192670L;

	public HttpClientException(Throwable th) {
		super(th);
	}

}
