package ru.braralio.fragments.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.braralio.ActivityMain
import ru.braralio.LoginFormState
import ru.braralio.R
import ru.braralio.app.App
import ru.braralio.fragments.FragmentMain
import ru.braralio.fragments.ProtectedFragment
import ru.braralio.fragments.page.TextChangedWatcher
import ru.braralio.provider.data.Broker
import ru.quasatec.vkontakte.api.IAuthCheckListener
import ru.quasatec.vkontakte.api.IVkontakteApi
import ru.quasatec.vkontakte.api.IVkontakteAuthorizationListener
import ru.quasatec.vkontakte.model.User

/**
 * Login form. It signs in through the site client as its authorization listener; the outcomes are
 * handled in OnSuccessBlock, ShowFailedPostBlock (wrong login or password), ShowFailedMessageBlock
 * and AuthCheckDialog (the code of a two-step login). After success it returns to where it was
 * opened from: the login host opens the main screen, the My music tab reloads itself.
 */
class FragmentLogin : ProtectedFragment(), IVkontakteAuthorizationListener {

    internal val coroutineMain = CoroutineScope(Dispatchers.Main)
    internal val coroutuneIO = CoroutineScope(Dispatchers.IO)

    internal val INVISIBLE = View.INVISIBLE
    private val VISIBLE = View.VISIBLE

    internal var progressBarLoading: ProgressBar? = null
    private var loginField: EditText? = null
    private var passwordField: EditText? = null
    private var buttonLogin: Button? = null

    /** True from the request until its outcome, so a second tap sends nothing. */
    internal var isLoging = false

    private var vkApi: IVkontakteApi? = null

    companion object {
        /**
         * The credentials of the last request. They are kept here because a two-step login ends
         * later, in onSuccess, where OnSuccessBlock saves them.
         */
        internal var login: String = ""
        internal var password: String = ""
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        vkApi = (requireActivity().application as App).vkApi
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        loginField = view.findViewById(R.id.login)
        passwordField = view.findViewById(R.id.password)
        buttonLogin = view.findViewById(R.id.button_login)
        progressBarLoading = view.findViewById(R.id.loading)
        progressBarLoading?.visibility = INVISIBLE

        loginField?.afterTextChanged { updateFormState() }
        passwordField?.afterTextChanged { updateFormState() }
        passwordField?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) attemptLogin()
            false
        }
        buttonLogin?.setOnClickListener { attemptLogin() }
        updateFormState()
        return view
    }

    /** The form is valid once both fields hold text; only then is the button enabled. */
    private fun formState() = LoginFormState(
        dataIsValide = !loginField?.text.isNullOrBlank() && !passwordField?.text.isNullOrBlank()
    )

    private fun updateFormState() {
        buttonLogin?.isEnabled = formState().dataIsValide
    }

    private fun attemptLogin() {
        if (isLoging || !formState().dataIsValide) return
        isLoging = true
        login = loginField?.text.toString().trim()
        password = passwordField?.text.toString()
        progressBarLoading?.visibility = VISIBLE
        coroutuneIO.launch {
            // The outcome arrives through this fragment's listener methods; only a failed request
            // (network, page or client state) ends here.
            try {
                vkApi!!.authorize(login, password, this@FragmentLogin)
            } catch (e: Exception) {
                e.printStackTrace()
                isLoging = false
                coroutineMain.launch { progressBarLoading?.visibility = INVISIBLE }
                showFailedMessageBlock("Войти не удалось!")
            }
        }
    }

    override fun onSuccess(user: User?) {
        if (user != null) onSuccessBlock(user) else onError()
    }

    override fun onError() {
        isLoging = false
        showFailedPostBlock()
    }

    /**
     * The request is over once the site asks for a code: the form is free again while the code
     * dialog is open, and the code's success arrives in onSuccess.
     */
    override fun onAuthCheck(listener: IAuthCheckListener?) {
        coroutineMain.launch {
            isLoging = false
            progressBarLoading?.visibility = INVISIBLE
            showTwoStepsLogin(listener)
        }
    }

    internal fun updateUIWithUser(user: User) {
        progressBarLoading?.visibility = INVISIBLE
        val parent = parentFragment
        if (parent is FragmentMain) {
            parent.onSuccessAuth()
        } else {
            // Opened by the login host: its points must not bring the login back later.
            Broker.instance.deletePoint(Broker.Point.LOGIN)
            Broker.instance.deletePoint(Broker.Point.WELCOME)
            (requireActivity() as ActivityMain).main()
        }
    }

    fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        addTextChangedListener(TextChangedWatcher(afterTextChanged))
    }
}
