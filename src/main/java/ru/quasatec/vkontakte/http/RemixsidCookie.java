/*
 * Cookie with a fixed name "remixsid", domain ".vk.com" and path "/", so only the value and expiry
 * vary. The leading dot lets the domain match subdomains.
 */
package ru.quasatec.vkontakte.http;

import java.util.Date;

public class RemixsidCookie extends AuthCookie {
	private static final String DOMAIN = ".vk.com";
	private static final String PATH = "/";

	public static final String NAME = "remixsid";
	
	public RemixsidCookie(String val, Date expiryDate) {
		super(NAME, val, expiryDate, PATH, DOMAIN);
	}
}
