package stubs.host

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.braralio.ActivityMain
import ru.braralio.app.App
import java.io.File

/**
 * The program's start on its host, Robolectric (a host stand-in, not part of the app): `App` + `ActivityMain` with
 * the stand-ins from stubs/ (see [Host]). Prints the texts the first screen shows and writes `target/start.png`.
 * Run: `mvn -B -ntp test -Dtest=Start` (add `-Dstart.login=anna@example.org -Dstart.password=anna-pass` to start
 * with a saved user of the stand-in site).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    companion object {
        @BeforeClass @JvmStatic
        fun host() = Host.prepare()
    }

    @Test
    fun start() {
        Host.device()
        val app = RuntimeEnvironment.getApplication() as App
        System.getProperty("start.login")?.let { app.saveUserInfo(it, System.getProperty("start.password", "")) }
        val activity = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        Host.settle(10000)
        // Robolectric lists a dialog once per show() call; the app's dialogs are shown twice (by onCreateDialog and the
        // DialogFragment), in one window.
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.distinct().mapNotNull { it.window?.decorView }
        windows.flatMap { Host.texts(it) }.forEach { println("screen: $it") }

        // The activity, then each dialog centred over it.
        val root = windows.first()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEach { view ->
            canvas.save()
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen image: target/start.png")
    }
}
