/*
 * HTTP access that returns response bodies as strings. GET and POST take parameter maps, and the
 * second POST also takes headers. It also exposes the current auth cookie and runs a named
 * JavaScript function on given arguments.
 */
package ru.quasatec.vkontakte.http;

import java.util.Map;

public interface IHttpClient {
	String get(String url) throws HttpClientException;
	String get(String url, Map<String, String> params) throws HttpClientException;
	String post(String url, Map<String, String> params) throws HttpClientException;
	String post(String url, Map<String, String> params, Map<String, String> headers) throws HttpClientException;
	IAuthCookie getAuthCookie();
	String invokeJSFunction(String jsFunctionName, String jsFunctionCode, Object... params) throws HttpClientException; 
}
