/*
 * Walks the UI once and writes PNGs of four screens: enrollment, profile chooser, status with an
 * ad, and blocked. Enrollment and the profile choice go through the UI itself. repo.sync is then
 * called directly to change what the status screen shows, without waiting for the service.
 * GraphicsMode NATIVE is what lets the decor view draw real pixels into the bitmap.
 */
package ir.dalvevo.parental.agent

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: starts the app in Robolectric against the stand-in server and walks it the way a
 * parent and child would, saving each screen to target/screens/. Run: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AgentTestBase() {

    @Test
    fun run() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Waits for Compose to settle, then draws the decor view at its laid-out size. A width or
        // height of 0 would make createBitmap throw.
        fun shot(name: String) = scenario.onActivity {
            compose.waitForIdle()
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screens").mkdirs()
            File("target/screens/$name.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
            println("screen: target/screens/$name.png")
        }
        shot("1-enroll")
        compose.onNodeWithText(app.getString(R.string.enroll_secret_label)).performTextInput(server.data.secret)
        // Replaces the pre-filled default URL with the local server's address.
        compose.onNodeWithText(app.getString(R.string.enroll_baseurl_label)).performTextReplacement(server.baseUrl)
        compose.onNodeWithText(app.getString(R.string.enroll_button)).performClick()
        val child = server.data.children[0]
        // Seeing the first child's name means the chooser came up, so the server data must mark
        // the device shared.
        waitForText(child.name)
        shot("2-profiles")
        compose.onNodeWithText(child.name).performClick()
        waitForText(app.getString(R.string.status_switch_kid))
        // Reports 25 minutes used, so the status screen shows reduced time. The fa ad's title is
        // then awaited before the shot.
        runBlocking { repo.sync(25 * 60) }
        waitForText(server.data.ads.getValue("fa")[0].title!!)
        shot("3-status")
        // A limit of 0 and a zero-second sync make the next answer block, which the status screen
        // then shows.
        child.limitSeconds = 0
        runBlocking { repo.sync(0) }
        waitForText(app.getString(R.string.status_blocked))
        shot("4-blocked")
    }
}
