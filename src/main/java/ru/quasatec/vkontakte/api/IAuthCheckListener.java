/*
 * Callback through which a received check code is passed back into the authorization flow.
 */
package ru.quasatec.vkontakte.api;

import ru.quasatec.vkontakte.http.HttpClientException;
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException;

public interface IAuthCheckListener {

    void codeReceived(String code) throws VkontakteAuthorizationException, HttpClientException;
}
