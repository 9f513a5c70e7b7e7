/*
 * Robolectric tests that cover the launch locale of MainActivity and enrollment through both the
 * UI and AgentViewModel. The first test checks that the activity comes up in Persian with a
 * right-to-left layout. The second drives the enroll screen: a blank secret is refused, and then
 * the test server's secret and address lead on to a screen that lists children. The third calls
 * the view model directly with a wrong secret and expects the server's error code in an Error
 * state, with nothing enrolled.
 */
package ir.dalvevo.parental.agent

import android.view.View
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import ir.dalvevo.parental.agent.ui.AgentViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AgentTestBase() {

    @Test
    fun `the activity runs in Persian, right to left`() {
        // onActivity hands the running activity to the block; locales[0] is its primary locale.
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            assertEquals("fa", it.resources.configuration.locales[0].language)
            assertEquals(View.LAYOUT_DIRECTION_RTL, it.resources.configuration.layoutDirection)
        }
    }

    @Test
    fun `enroll refuses a blank secret, then enrolls with the server's secret`() {
        ActivityScenario.launch(MainActivity::class.java)
        val button = app.getString(R.string.enroll_button)
        // This first click comes with the secret field still empty, so the error text must appear
        // while the enroll title stays, meaning the screen did not move on.
        compose.onNodeWithText(button).performClick()
        compose.onNodeWithText(app.getString(R.string.enroll_error)).assertIsDisplayed()
        compose.onNodeWithText(app.getString(R.string.enroll_title)).assertIsDisplayed()

        compose.onNodeWithText(app.getString(R.string.enroll_secret_label)).performTextInput(server.data.secret)
        // performTextReplacement overwrites whatever the address field already holds, whereas
        // performTextInput would add to it, so the URL ends up exactly the test server's.
        compose.onNodeWithText(app.getString(R.string.enroll_baseurl_label)).performTextReplacement(server.baseUrl)
        compose.onNodeWithText(button).performClick()
        // The first child's name on screen shows that the app got past enrollment.
        waitForText(server.data.children[0].name)
        assertTrue(repo.isEnrolled())
        // onNodeWithText would throw when nothing matches, so absence of the enroll title is
        // checked with an empty node list instead.
        assertTrue(compose.onAllNodesWithText(app.getString(R.string.enroll_title)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun `a refused secret gives the server's code`() {
        val vm = AgentViewModel(app)
        vm.enroll("not-the-secret", server.baseUrl)
        // enrollState is read only once it has left Loading, so the assertion sees the outcome and
        // not the pending state.
        idleUntil { vm.enrollState.value !is AgentViewModel.EnrollUiState.Loading }
        // The error carries the server's code string, and equality with a fresh Error compares
        // that code.
        assertEquals(AgentViewModel.EnrollUiState.Error("BAD_SECRET"), vm.enrollState.value)
        assertTrue(!repo.isEnrolled())
    }
}
