/*
 * Builds the settings screen: onCreateView inflates the layout, looks up each optional row by ID,
 * labels it, wires its click handler and sets its starting switch icon. The three toggle rows
 * (notification service, headphones, economy mode) each flip a Boolean kept by App on the IO
 * scope, then re-read it and post the matching icon through the Main scope. The account button
 * leads to either a logout dialog or the login screen, depending on whether the VK API reports an
 * authorized user. References to App services are taken in onAttach, and both coroutine scopes are
 * cancelled in onDestroy.
 */
package ru.braralio.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import ru.braralio.ActivityMain
import ru.braralio.R
import ru.braralio.app.App
import ru.braralio.fragments.dialog.LogoutFragment
import ru.braralio.mediaplayer.Player
import ru.braralio.provider.bd.AppDatabase
import ru.braralio.provider.data.Broker
import ru.braralio.provider.data.TemporaryStorage
import ru.quasatec.vkontakte.api.IVkontakteApi

class FragmentSettingPage : ProtectedFragment() {

    /**
     * Filled in onAttach; exit() and account() ask it for the authorized user to choose between
     * logout and login, and the logout dialog reads the avatar and name from it.
     */
    var vkApi: IVkontakteApi? = null

    private var database: AppDatabase? = null
    private var temporaryStorage: TemporaryStorage? = null

    private var headTitle: TextView? = null

    /**
     * Resource IDs are paired with view fields that onCreateView fills; a field stays null when
     * its ID is not in the inflated layout, so every use goes through a null check or ?.
     */
    private val NOTIFICATION = R.string.notification_setting
    private val TEXT_ONE_BUTTON = R.id.text_button_one
    private var textOneButton: TextView? = null

    private val SWITCH = R.id.switch_image_one
    private var imageSwitch: ImageView? = null

    private val BUTTON_SEVEN = R.id.button_seven

    private val BUTTON_ONE = R.id.button_one
    private var buttonOneArea: View? = null

    private val SEND_TO_DEVELOPERS = R.string.send_to_developers_setting
    private val BUTTON_TWO = R.id.button_two
    private var buttonTwoArea: Button? = null

    private val DOWNLOAD = R.string.download_setting
    private val BUTTON_THREE = R.id.button_three
    private var buttonThreeArea: Button? = null

    private val EQUALIZER = R.string.equalizer_setting
    private var buttonSevenArea: Button? = null

    private val HEADPHONES = R.string.headphones_setting
    private val HEADPHONES_DESCRIPTION = R.string.headphones_setting_description
    private val TEXT_FIVE_BUTTON = R.id.text_button_five
    private var textFiveButton: TextView? = null
    private var textFiveDescription: TextView? = null

    private val SWITCH_FIVE = R.id.switch_image_five
    private var imageFiveSwitch: ImageView? = null
    private val BUTTON_FIVE = R.id.button_five
    private var buttonFiveArea: View? = null

    private val TEXT_FIVE_BUTTON_DESCRIPTION = R.id.text_button_five_decription
    /**
     * The sixth row reuses the same label string as the first row.
     */
    private val NOTIFICATION_SIX = R.string.notification_setting
    private val TEXT_SIX_BUTTON = R.id.text_button_six
    private var textSixButton: TextView? = null

    private val SWITCH_SIX = R.id.switch_image_six
    private var imageSixSwitch: ImageView? = null
    private val BUTTON_SIX = R.id.button_six
    private var buttonSixArea: View? = null

    /**
     * App references are cached here because onAttach runs before onCreateView, so they are ready
     * when the click handlers fire.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        database = (requireActivity().application as App).database
        temporaryStorage = (requireActivity().application as App).temporaryStorage
        vkApi = (requireActivity().application as App).vkApi
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.page_fragment_setting, container, false)

        // A retained instance survives configuration changes, so its fields and coroutine scopes
        // are kept rather than rebuilt; onDestroy does not run for such a change.
        retainInstance = true

        headTitle = v.findViewById(R.id.name) as TextView?
        if (headTitle != null) headTitle?.text = resources.getText(R.string.setting)

        // Each row follows the same pattern: look it up, and only if it exists set its label,
        // click handler and visibility.
        buttonSevenArea = v.findViewById<View>(BUTTON_SEVEN) as Button?
        if (buttonSevenArea != null) {
            buttonSevenArea?.setOnClickListener { equalizer() }
            buttonSevenArea?.text = buttonSevenArea?.resources?.getText(EQUALIZER)
            // The equalizer row is shown only when the host ActivityMain reports an effects panel;
            // the cast assumes the host is ActivityMain.
            if ((requireActivity() as ActivityMain).hasEffectsPanel())
                buttonSevenArea?.visibility = View.VISIBLE
            else
                buttonSevenArea?.visibility = View.GONE
        }

        // The row is labelled with the download string, but its click goes to account(), which
        // picks logout or login.
        buttonThreeArea = v.findViewById<View>(BUTTON_THREE) as Button?
        if (buttonThreeArea != null) {
            buttonThreeArea?.setOnClickListener { account() }
            buttonThreeArea?.text = buttonThreeArea?.resources?.getText(DOWNLOAD)
            buttonThreeArea?.visibility = View.VISIBLE
        }

        buttonOneArea = v.findViewById<View>(BUTTON_ONE)
        if (buttonOneArea != null) {
            // The toggle runs on the IO scope because notification() reads and writes App values,
            // and the icon change is posted back to Main.
            buttonOneArea?.setOnClickListener { coroutineIO.launch { notification() } }

            textOneButton = v.findViewById<View>(TEXT_ONE_BUTTON) as TextView?
            if (textOneButton != null) textOneButton?.text = buttonOneArea?.resources?.getString(NOTIFICATION)

            imageSwitch = v.findViewById<View>(SWITCH) as ImageView?
            if (imageSwitch != null) imageSwitch?.visibility = View.VISIBLE

            buttonOneArea?.visibility = View.VISIBLE

            // Draws the starting icon from the stored value, so the switch matches the saved state
            // before any click.
            updateNotificationSwitch()
        }

        buttonFiveArea = v.findViewById<View>(BUTTON_FIVE)
        if (buttonFiveArea != null) {
            buttonFiveArea?.setOnClickListener { coroutineIO.launch { headphones() } }

            textFiveButton = v.findViewById<View>(TEXT_FIVE_BUTTON) as TextView?
            if (textFiveButton != null) textFiveButton?.text =buttonFiveArea?.resources?.getString(HEADPHONES)

            textFiveDescription = v.findViewById<TextView>(TEXT_FIVE_BUTTON_DESCRIPTION)
            if (textFiveDescription != null) textFiveDescription?.text = buttonFiveArea!!.resources.getString(HEADPHONES_DESCRIPTION)

            imageFiveSwitch = v.findViewById<View>(SWITCH_FIVE) as ImageView?
            if (imageFiveSwitch != null) imageFiveSwitch?.visibility = View.VISIBLE

            buttonFiveArea?.visibility = View.VISIBLE

            updateHeadphonesSwitch()
        }

        buttonSixArea = v.findViewById<View>(BUTTON_SIX)
        if (buttonSixArea != null) {
            buttonSixArea?.setOnClickListener { coroutineIO.launch { economyMode() } }

            textSixButton = v.findViewById<View>(TEXT_SIX_BUTTON) as TextView?
            if (textSixButton != null) textSixButton?.text = buttonSixArea?.resources?.getString(NOTIFICATION_SIX)

            imageSixSwitch = v.findViewById<View>(SWITCH_SIX) as ImageView?
            if (imageSixSwitch != null) imageSixSwitch?.visibility = View.VISIBLE

            // This row is built and wired like the others but kept GONE, so its toggle cannot be
            // reached from the screen.
            buttonSixArea?.visibility = View.GONE

            updateEconomyModeSwitch()
        }

        buttonTwoArea = v.findViewById<View>(BUTTON_TWO) as Button?
        if (buttonTwoArea != null) {
            // Opens an email chooser through sendToDevelopers().
            buttonTwoArea?.setOnClickListener { sendToDevelopers() }
            buttonTwoArea?.text = buttonTwoArea?.resources?.getString(SEND_TO_DEVELOPERS)
            buttonTwoArea?.visibility = View.VISIBLE
        }

        return v
    }

    /**
     * Cancelled when the page is destroyed, so no job left waiting runs requireActivity() after
     * detach.
     */
    val coroutineIO = CoroutineScope(Dispatchers.IO)
    val coroutineMain = CoroutineScope(Dispatchers.Main)

    /**
     * Cancelling both scopes drops pending toggles and dialog work, so none of them touch views or
     * the activity after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        coroutineIO.cancel()
        coroutineMain.cancel()
    }

    /**
     * Inverts the stored headphones flag, for example false becomes true, saves it, then refreshes
     * the icon, which then shows ic_switch_on.
     */
    suspend fun headphones() {
        val newValue: Boolean = (!(requireActivity().application as App).getOffHeadphonesValue())

        (requireActivity().application as App).setOffHeadphonesValue(newValue)
        Log.d("HEADPHONES", "click && new value = $newValue")

        updateHeadphonesSwitch()
    }

    /**
     * Works like headphones() for the economy-mode flag that App keeps.
     */
    suspend fun economyMode() {
        val newValue: Boolean = (!(requireActivity().application as App).getOffEconomyModeValue())

        (requireActivity().application as App).setOffEconomyModeValue(newValue)

        updateEconomyModeSwitch()
    }

    /**
     * Reads the flag on the calling thread and posts only the image change to Main, so it can be
     * called both from onCreateView and from an IO coroutine; true shows the on icon and false the
     * off icon.
     */
    private fun updateHeadphonesSwitch() {
        val offHeadphones = (requireActivity().application as App).getOffHeadphonesValue()

        coroutineMain.launch {
            if (offHeadphones) imageFiveSwitch?.setImageResource(R.drawable.ic_switch_on)
            else imageFiveSwitch?.setImageResource(R.drawable.ic_switch_off)
        }
    }

    private fun updateEconomyModeSwitch() {
        val offEconomyMode = (requireActivity().application as App).getOffEconomyModeValue()

        coroutineMain.launch {
            if (offEconomyMode) imageSixSwitch?.setImageResource(R.drawable.ic_switch_on)
            else imageSixSwitch?.setImageResource(R.drawable.ic_switch_off)
        }
    }

    /**
     * Flips the service flag kept by App, for example true becomes false, then redraws the switch
     * from the value just saved.
     */
    suspend fun notification() {
        val newValue = (!(requireActivity().application as App).getOffServiceValue())

        (requireActivity().application as App).setOffServiceValue(newValue)

        updateNotificationSwitch()
    }

    private fun updateNotificationSwitch() {
        val offService = (requireActivity().application as App).getOffServiceValue()

        coroutineMain.launch {
            if (offService) imageSwitch?.setImageResource(R.drawable.ic_switch_on)
            else imageSwitch?.setImageResource(R.drawable.ic_switch_off)
        }
    }

    /**
     * Runs on IO. If both the stored user info and the VK authorized user exist, it shows a logout
     * dialog on Main. Otherwise it pauses playback and opens login. If the check throws, it pauses
     * playback, deletes user info and opens login.
     */
    private fun exit() {
        coroutineIO.launch {
            try {
                if ((requireActivity().application as App).userInfo != null && this@FragmentSettingPage.vkApi?.getAuthorizedUser() != null) {
                    coroutineMain.launch {
                        // LogoutFragment hands its views and a dismiss function to this callback,
                        // which fills in the user's avatar and name and sets up the cancel and
                        // exit buttons.
                        val logoutFragment = LogoutFragment({ circleImage, textOne, textTwo, buttonOne, buttonTwo, dismissFunc ->
                            try {
                                // If reading the avatar URL or starting the load throws, a default
                                // icon is set and the image is hidden, so the dialog still opens.
                                Glide.with(this@FragmentSettingPage).load(this@FragmentSettingPage.vkApi!!.getAuthorizedUser().getAvatarUrl()).into(circleImage)
                                circleImage.visibility = View.VISIBLE
                            } catch (e1: Exception) {
                                circleImage.setImageResource(R.drawable.ic_def_user)
                                circleImage.visibility = View.GONE
                            }

                            // The full name is built as first name, a space, then last name.
                            textOne.text = this@FragmentSettingPage.vkApi!!.getAuthorizedUser().firstName.toString() + " " + this@FragmentSettingPage.vkApi!!.getAuthorizedUser().lastName.toString()
                            textTwo.text = resources.getText(R.string.exit_text)

                            buttonOne.text = resources.getText(R.string.cancel)
                            buttonTwo.text = resources.getText(R.string.exit)
                            buttonOne.setOnClickListener { dismissFunc.invoke() }
                            buttonTwo.setOnClickListener {
                                // The teardown runs on IO, and the dialog is dismissed right after
                                // the launch without waiting for it to finish.
                                coroutineIO.launch() {
                                    try {
                                        // A failure to pause is ignored so that the teardown below
                                        // still runs.
                                        Player.player.pause()
                                    } catch (e: Exception) {
                                    }

                                    // Order: reset the player, delete the stored user, refresh the
                                    // client, then on Main open login and refresh the Broker. If
                                    // any step throws, the steps after it are skipped without
                                    // notice.
                                    try {
                                        Player.player.refresh()
                                        (requireActivity().application as App).deleteUserInfo()
                                        (requireActivity().application as App).refreshClient()
                                        coroutineMain.launch {
                                            try {
                                                (requireActivity() as ActivityMain).login()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                            // Runs even when opening login throws, because the
                                            // login call has its own catch.
                                            Broker.instance.refresh()
                                        }
                                    } catch (e: Exception) {
                                    }
                                }
                                dismissFunc.invoke()
                            }
                        })
                        logoutFragment.show(childFragmentManager.beginTransaction(), "Logout")
                    }
                } else {
                    // With no authorized user there is nothing to log out of, so playback stops
                    // and the login screen opens.
                    coroutineMain.launch {
                        Player.player.pause()
                        (requireActivity() as ActivityMain).login()
                    }
                }
            } catch (e: Exception) {
                // Fallback when the user check itself fails: stored user info is removed before
                // going to login.
                Player.player.pause()
                (requireActivity().application as App).deleteUserInfo()
                coroutineMain.launch {
                    try {
                        (requireActivity() as ActivityMain).login()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Opens login only when the host is ActivityMain; any exception is only printed.
     */
    private fun login() {
        try {
            if (requireActivity() is ActivityMain) (requireActivity() as ActivityMain).login()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A non-null authorized user leads to exit(), null leads to login(), and an exception from the
     * check also goes to exit(), whose own catch clears the user.
     */
    private fun account() {
        try {
            if (this@FragmentSettingPage.vkApi?.getAuthorizedUser() != null)
                exit()
            else
                login()
        } catch (e: Exception) {
            exit()
        }
    }

    /**
     * Passes the request on to the host activity, which must be ActivityMain.
     */
    private fun equalizer() {
        (requireActivity() as ActivityMain).equalizer()
    }

    private fun about() {
        // The tag is the name of the property reference, i.e. "javaClass"
        (fragmentManager?.findFragmentByTag(FragmentMain()::javaClass.name) as FragmentMain?)?.showAbout()
    }

    private fun sendToDevelopers() {
        // ACTION_SENDTO with a mailto URI limits the choices to apps that handle email addresses.
        val sendIntent = Intent(Intent.ACTION_SENDTO)
        sendIntent.data = Uri.fromParts("mailto", "support@mail.example", null)
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        // The chooser lets the user pick a mail app each time instead of a saved default.
        try {
            startActivity(Intent.createChooser(sendIntent, "Отправить через..."))
        } catch (ex: ActivityNotFoundException) {
            // Shown when no app can take the intent; the toast is wrapped in executeOnAttached
            // before requireContext() is called.
            executeOnAttached {
                Toast.makeText(requireContext(), "Приложения для отправки сообщений не установленны...", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
