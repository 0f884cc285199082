/*
 * Hosts the login flow and picks which page to show inside its own child container. On attach it
 * reads the database from the App instance and builds a presenter over this fragment's child
 * fragment manager. On every start it reads the shared point from Broker and asks the presenter
 * for either the login page or the welcome page.
 */
package ru.braralio.fragments.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ru.braralio.app.App
import ru.braralio.fragments.ProtectedFragment
import ru.braralio.model.presenter.PresenterOnLoginFragment
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.data.Broker

class FragmentLoginCreator : ProtectedFragment() {
    private var presenter:PresenterOnLoginFragment? = null
    private var database: AppDatabase? = null

    //создать вью
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v: View = inflater.inflate(ru.braralio.R.layout.container_login, container, false)
        //cохранить состояние фрагмента при пересозданиии активити
        retainInstance = true

        return v
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        database = (requireActivity().application as App).database
        // Because the presenter is given childFragmentManager, the pages it shows sit inside this
        // fragment, and FragmentWelcome's second button expects its parentFragment to be this
        // class.
        presenter = PresenterOnLoginFragment(childFragmentManager)
    }

    override fun onStart() {
        super.onStart()
        // This runs on each start, not only the first, so coming back from the background shows
        // the page for whatever point Broker holds at that moment.
        switchByPoint()
    }

    private fun switchByPoint(){
        // A null point, or any point other than LOGIN and WELCOME, falls through to present(). For
        // example, LOGIN calls login(), while null calls welcome().
        val value = Broker.instance.getPoint()
        if(value != null) {
            when(value){
                Broker.Point.LOGIN ->{
                    loginPage()
                    return
                }
                Broker.Point.WELCOME ->{
                    present()
                    return
                }
                else ->{}
            }
        }
        present()
    }

    /**
     * This is public so a child page can switch to login. It does nothing while presenter is still
     * null, that is, before onAttach.
     */
    fun loginPage(){
        presenter?.login()
    }

    private fun present(){
        presenter?.welcome()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
