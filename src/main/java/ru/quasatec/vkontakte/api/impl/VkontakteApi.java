/*
 * Logs a user into VK by scraping two hidden tokens from the login page, posting them with the
 * credentials, and then branching on the response text into failure, a two-factor code step, or
 * direct success. The two-factor step hands the listener a callback, and the login finishes only
 * when that callback receives a code. Every success path reads the feed page to build the User and
 * caches it in authorizedUser, which getAuthorizedUser also fills lazily. The album, track and
 * friend operation objects get the same httpClient and a reference back to this instance.
 */
package ru.quasatec.vkontakte.api.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quasatec.vkontakte.api.IAlbumOperations;
import ru.quasatec.vkontakte.api.IAuthCheckListener;
import ru.quasatec.vkontakte.api.IFriendOperations;
import ru.quasatec.vkontakte.api.ITrackOperations;
import ru.quasatec.vkontakte.api.IVkontakteApi;
import ru.quasatec.vkontakte.api.IVkontakteAuthorizationListener;
import ru.quasatec.vkontakte.http.HttpClientException;
import ru.quasatec.vkontakte.http.IHttpClient;
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException;
import ru.quasatec.vkontakte.model.User;

public class VkontakteApi implements IVkontakteApi {
	private static final Pattern IPH_PATTERN = Pattern.compile("<input type=\"hidden\" name=\"ip_h\" value=\"(.*?)\" />");
	private static final Pattern LGH_PATTERN = Pattern.compile("<input type=\"hidden\" name=\"lg_h\" value=\"(.*?)\" />");
	/**
	 * Group 1 is the relative URL the code form posts to, and group 2 is the hash that must be
	 * sent back with the code.
	 */
	private static final Pattern AUTH_CHECK_CODE_PATTERN = Pattern.compile("ajax.post\\('(.*?)', \\{act: 'a_authcheck_code', code: code, remember: isChecked\\('login_authcheck_remember'\\), hash: '(.*?)'\\}");
	/**
	 * Groups are the numeric user id, the profile path with JSON-escaped slashes, and the last
	 * quoted string in the array, used as the display name.
	 */
	private static final Pattern PROFILE_PATTERN = Pattern.compile("\"profileData\":\\[(\\d+),\"(.*?)\",.*?\"([^\"]+)\"\\]");
	
	/**
	 * Stays null until a login succeeds or getAuthorizedUser fetches it.
	 */
	private User authorizedUser;
	private IHttpClient httpClient;
	private IAlbumOperations albumOperations;
	private ITrackOperations trackOperations;
	private IFriendOperations friendOperations;

	public VkontakteApi(IHttpClient httpClient) {
		this.httpClient = httpClient;
		// All three operation objects are built once here and share this client instance.
		albumOperations = new AlbumOperations(httpClient, this);
		trackOperations = new TrackOperations(httpClient, this);
		friendOperations = new FriendOperations(httpClient, this);
	}
	
	@Override
	public void authorize(String login, String password, IVkontakteAuthorizationListener listener) throws HttpClientException, VkontakteAuthorizationException {
		// The login page is fetched first because the post needs the ip_h and lg_h values scraped
		// from it.
		String loginPage = httpClient.get("https://vk.com/login");
		String ipH = Utils.matchPattern(IPH_PATTERN, loginPage);
		String lgH = Utils.matchPattern(LGH_PATTERN, loginPage);
		// The scraped tokens are checked with the credentials, so nothing is posted when any of
		// the four is empty or blank.
		if (Utils.anyEmptyOrBlankStrings(login, password, ipH, lgH))
			throw new VkontakteAuthorizationException("Wrong auth credentials");
		Map<String, String> map = createLoginParams(login, password, ipH, lgH);
		handleLoginResponse(httpClient.post("https://login.vk.com/?act=login", map), listener);
	}

	@Override
	public User getAuthorizedUser() throws HttpClientException, VkontakteAuthorizationException {
		// Only the first call fetches the feed page; later calls return the cached user.
		if (authorizedUser == null)
			authorizedUser = parseUserData();
		return authorizedUser;
	}
	
	@Override
	public IAlbumOperations albums() {
		return albumOperations;
	}

	@Override
	public ITrackOperations audioTracks() {
		return trackOperations;
	}

	public IFriendOperations friends() {
		return friendOperations;
	}
	
	/**
	 * HashMap does not keep insertion order, so the form fields may be sent in any order; the
	 * captcha fields are posted as empty strings.
	 */
	private Map<String, String> createLoginParams(String email, String pass, String ipH, String lgH) {
		Map<String, String> map = new HashMap<>();
		map.put("act", "login");
		map.put("role", "al_frame");
		map.put("recaptcha", "");
		map.put("captcha_sid", "");
		map.put("captcha_key", "");
		map.put("_origin", "https://vk.com");
		map.put("ip_h", ipH);
		map.put("lg_h", lgH);
		map.put("email", email);
		map.put("pass", pass);
		return map;
	}

	/**
	 * Markers are tested in order: the failure marker first, then the authcheck redirect. Any
	 * response with neither marker is taken as success.
	 */
	private void handleLoginResponse(String response, final IVkontakteAuthorizationListener listener) throws HttpClientException, VkontakteAuthorizationException {
		if (response.contains("parent.onLoginFailed")) {
			listener.onError();
		}
		else if (response.contains("parent.location.href='/login?act=authcheck'")) { // OK, we have 2-factored auth ON
			String authCheckPage = httpClient.get("https://vk.com/login?act=authcheck");
			// The code step starts only when the page holds the authcheck info block; otherwise
			// the listener gets onError.
			if (authCheckPage.contains("<div class=\"login_authcheck_info\">")) {
				Matcher matcher = AUTH_CHECK_CODE_PATTERN.matcher(authCheckPage);
				if (matcher.find()) {
					// The captured path is relative, so the host is prefixed; both values are
					// final so the anonymous callback can use them.
					final String authcheckUrl = "https://vk.com" + matcher.group(1);
					final String authcheckHash = matcher.group(2);
					listener.onAuthCheck(new IAuthCheckListener() {
						@Override
						public void codeReceived(String code) throws VkontakteAuthorizationException, HttpClientException {
							// A blank code is rejected before any request is made.
							if (Utils.isEmptyOrBlankString(code))
								throw new VkontakteAuthorizationException("Empty code");
							String authCodeResponse = httpClient.post(authcheckUrl, createAuthCheckParams(code, authcheckHash)); 
							// A response containing the message page block means the code was
							// refused; any other response counts as success.
							if (authCodeResponse.contains("<div class=\"message_page_body\">")) // Oups, wrong code entered
								throw new VkontakteAuthorizationException("Wrong code"); 
							// Authorization successfully done
							authorizedUser = parseUserData();
							listener.onSuccess(authorizedUser);
						}
					});
				}
				else listener.onError(); // no code form to post to
			}
			else listener.onError(); // not the code page
		}
		else { // we have success (not two-factored)
			// parseUserData throws if the feed has no profile data, so onSuccess is not called in
			// that case.
			authorizedUser = parseUserData();
			listener.onSuccess(authorizedUser);
		}
	}
	
	private Map<String, String> createAuthCheckParams(String code, String hash) {
		// LinkedHashMap keeps the order act, code, remember, hash; remember is always sent as "1".
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("act", "a_authcheck_code");
		map.put("code", code);
		map.put("remember", "1");
		map.put("hash", hash);
		return map;
	}
	
	private User parseUserData() throws HttpClientException, VkontakteAuthorizationException {
		String feedPage = httpClient.get("https://vk.com/feed");
		Matcher matcher = PROFILE_PATTERN.matcher(feedPage);
		if (!matcher.find())
			throw new VkontakteAuthorizationException("No user data found");
		String userId = matcher.group(1);
		// Unescapes JSON slashes, e.g. "\/id1" becomes "/id1".
		String profileUrl = matcher.group(2).replaceAll("\\\\/", "/");
		try {
			URL base = new URL("https://vk.com");
			URL url = new URL(base, profileUrl);
			profileUrl = url.toExternalForm();
		} catch (MalformedURLException e) {
			// ignore
		}
		// Splits on whitespace: "First Middle Last" gives "First" and "Middle" and drops "Last",
		// and a single word gives a null last name.
		String[] names = matcher.group(3).split("\\s+");
		return new User(Long.parseLong(userId), names[0], names.length > 1? names[1] : null, profileUrl);
	}

	
}
