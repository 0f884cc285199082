/*
 * Builds the welcome screen: it inflates the layout, sets fonts on the logo and on the two button
 * labels, and turns two FrameLayout areas into click targets. The first area passes control to the
 * host ActivityMain by calling main(). The second asks the enclosing FragmentLoginCreator to
 * switch to its login page. A font that fails to load is only logged, so the screen still opens
 * with default typefaces.
 */
package ru.braralio.fragments.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import ru.braralio.ActivityMain
import ru.braralio.R
import ru.braralio.fragments.ProtectedFragment

class FragmentWelcome : ProtectedFragment() {

    private val BUTTON_ONE_AREA:Int = R.id.button_one
    private val BUTTON_TWO_AREA:Int = R.id.button_two

    private var buttonOne: FrameLayout? = null
    private var buttonTwo: FrameLayout? = null

    //создать вью
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.fragment_welcome, container, false)
        //cохранить состояние фрагмента при пересозданиии активити
        retainInstance = true

        //задать шрифты
        try {
            // A missing view or font throws here, and the catch below only prints it, so the logo
            // keeps its default typeface instead of crashing the screen.
            v.findViewById<TextView>(R.id.braralio_logo)
                    .typeface = ResourcesCompat.getFont(requireActivity(), R.font.poppins_bold)


        }catch (e:Exception){
            e.printStackTrace()
        }
        // This is kept separate from the logo block so a failure on the logo does not skip the
        // label fonts. Both labels share one block, so if the first fails the second is not set
        // either.
        try {
            val textView1 = v.findViewById<TextView>(R.id.button_one_text_login)
            val textView2 = v.findViewById<TextView>(R.id.button_two_text_login)
            textView1.typeface = ResourcesCompat.getFont(requireActivity(), R.font.roboto_m)
            textView2.typeface = ResourcesCompat.getFont(requireActivity(), R.font.roboto_m)

        }catch (e:Exception){
            e.printStackTrace()
        }

        //находим две кнопки по их id из Layout-файла
        buttonOne = v.findViewById(BUTTON_ONE_AREA)
        buttonTwo = v.findViewById(BUTTON_TWO_AREA)

        //весь "полигон" кнопки является триггером для нажатия
        buttonOne?.setOnClickListener {
            // This requires the host activity to be ActivityMain; with any other host the cast
            // throws, and nothing here catches it.
            val main = requireActivity() as ActivityMain
            main.main()
        }

        //весь "полигон" кнопки является триггером для нажатия
        //при нажатии перекидываем пользоватьеля на вкладку логина
        buttonTwo?.setOnClickListener {
            try {
                // If this fragment is not nested in FragmentLoginCreator, the cast throws, the
                // empty catch swallows it, and the tap does nothing.
                val fragment = parentFragment as FragmentLoginCreator
                fragment.loginPage()
            }catch (exc:Exception){}
        }

        return v
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
