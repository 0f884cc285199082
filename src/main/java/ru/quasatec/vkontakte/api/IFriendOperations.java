/*
 * Lists the authorized user's friends as User objects. FriendOperations returns null when the page
 * holds no friend list.
 */
package ru.quasatec.vkontakte.api;

import java.util.List;

import ru.quasatec.vkontakte.http.HttpClientException;
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException;
import ru.quasatec.vkontakte.model.User;

public interface IFriendOperations {

    List<User> get() throws HttpClientException, VkontakteAuthorizationException;
}
