/*
 * Saves the companion object's login and password through App, then on coroutineMain shows the
 * user and clears isLoging.
 */
package ru.braralio.fragments.login

import kotlinx.coroutines.launch
import ru.braralio.app.App
import ru.quasatec.vkontakte.model.User

internal fun FragmentLogin.onSuccessBlock(user: User) {
    // A failed save is only printed, so the UI update still runs.
    try {
        ((requireActivity().application) as App?)?.saveUserInfo(
            login = FragmentLogin.login,
            password = FragmentLogin.password
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
    coroutineMain.launch {
        updateUIWithUser(user)
        isLoging = false
    }
}
