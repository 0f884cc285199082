/*
 * Read-only view of an authentication cookie's name, value, expiry, path and domain.
 */
package ru.quasatec.vkontakte.http;

import java.util.Date;

public interface IAuthCookie {
	String getName();
	String getValue();
	Date getExpiryDate();
	String getPath();
	String getDomain();
}
