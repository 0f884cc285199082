/*
 * Holds a cookie's name, value, expiry, path and domain, all set once in the constructor, and
 * renders them as one Set-Cookie-style line.
 */
package ru.quasatec.vkontakte.http;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AuthCookie implements IAuthCookie {
	private static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";
	/**
	 * The US locale keeps day and month names in English whatever the default locale is.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(PATTERN_RFC1123, Locale.US);

	private String name;
	private String value;
	private Date expiryDate;
	private String path;
	private String domain;
	
	public AuthCookie(String name, String value, Date expiryDate, String path, String domain) {
		this.name = name;
		this.value = value;
		this.expiryDate = expiryDate;
		this.path = path;
		this.domain = domain;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public Date getExpiryDate() {
		return expiryDate;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getDomain() {
		return domain;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// Produces text like "remixsid=abc; expires=...; domain=.vk.com; path=/", with fields in a
		// fixed order.
		b.append(getName()).append("=").append(getValue()).append("; ");
		synchronized (DATE_FORMAT) { // one formatter for all cookies, not safe across threads
			b.append("expires=").append(DATE_FORMAT.format(getExpiryDate())).append("; ");
		}
		b.append("domain=").append(getDomain()).append("; ");
		b.append("path=").append(getPath());
		return b.toString();
	}
}
