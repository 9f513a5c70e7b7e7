package ir.dalvevo.parental.agent

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import ir.dalvevo.parental.agent.data.AgentRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.ParentsServer

/**
 * Each test gets a fresh app as a device process would: the stand-in server on a free port of
 * 127.0.0.1, the repository's one instance, and WorkManager started by the manifest's provider.
 */
abstract class AgentTestBase {
    @get:Rule
    val compose: ComposeTestRule = createEmptyComposeRule()

    lateinit var server: ParentsServer
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val repo: AgentRepository get() = AgentRepository.get(app)

    @Before
    fun startApp() {
        // Robolectric keeps static fields from test to test; a device process starts without them.
        for ((type, name) in listOf(
            AgentRepository::class.java to "instance",
            ViewModelProvider.AndroidViewModelFactory::class.java to "_instance",
            AppInitializer::class.java to "sInstance",
            WorkManagerImpl::class.java to "sDelegatedInstance",
            WorkManagerImpl::class.java to "sDefaultInstance",
        )) type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        server = ParentsServer.fromFile().start()
    }

    @After
    fun stopServer() = server.stop()

    fun enroll() = runBlocking { repo.enroll(server.data.secret, server.baseUrl).getOrThrow() }

    fun waitForText(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Runs the main looper until [done], while OkHttp's threads answer. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
