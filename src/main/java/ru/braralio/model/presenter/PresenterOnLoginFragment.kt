/*
 * Switches between the welcome and login screens inside login_container. Each public screen method
 * records its Broker point, then passes a new fragment to execute. execute shows an instance
 * already tagged with the same class name, or else replaces the container content; replace
 * failures are logged, not thrown.
 */
package ru.braralio.model.presenter

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import ru.braralio.R
import ru.braralio.fragments.login.FragmentLogin
import ru.braralio.fragments.login.FragmentWelcome
import ru.braralio.provider.data.Broker

class PresenterOnLoginFragment(private val fragmentManager: FragmentManager) {
    /**
     * Every replace in this presenter targets this container; the show branch ignores it and shows
     * the existing instance wherever it was added.
     */
    private val LOGIN_CONTAINER = R.id.login_container

    fun welcome(): Disposable {
        return Observable.just(FragmentWelcome()).subscribe(object : Consumer<FragmentWelcome> {
            override fun accept(fragmentWelcome: FragmentWelcome) {
                Broker.instance.putPoint(Broker.Point.WELCOME)
                execute(fragmentWelcome)
            }
        })
    }

    fun login(): Disposable {

        return Observable.just(FragmentLogin()).subscribe(object : Consumer<FragmentLogin> {
            override fun accept(fragmentLogin: FragmentLogin) {
                Broker.instance.putPoint(Broker.Point.LOGIN)
                execute(fragmentLogin)
            }
        })
    }

    /**
     * When an instance is found, the argument is discarded and never attached.
     */
    fun execute(fragment: Fragment) {
        val existing = fragmentManager.findFragmentByTag(fragment.javaClass.name)
        if (existing != null) {
            fragmentManager.beginTransaction()
                    .show(existing)
                    .commitAllowingStateLoss() // a show needs no saved state
        } else {
            try {
                fragmentManager.beginTransaction()
                        .replace(LOGIN_CONTAINER, fragment, fragment.javaClass.name)
                        .commit()
            } catch (e: Exception) {
                Log.d("ERROR IN PRESENTER", e.message)
            }
        }
    }

}
