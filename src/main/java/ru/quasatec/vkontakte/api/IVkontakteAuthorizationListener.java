/*
 * Receives the result of authorize: a user, an error, or a code check.
 */
package ru.quasatec.vkontakte.api;

import ru.quasatec.vkontakte.model.User;

public interface IVkontakteAuthorizationListener {

    void onSuccess(User user);

    void onError();

    void onAuthCheck(IAuthCheckListener authCheckListener);
}
