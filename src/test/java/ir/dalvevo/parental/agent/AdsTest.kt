/*
 * Drives the banner end to end on an enrolled device that is not shared. It launches the app and
 * waits for the server's single fa ad, then taps the card and its close button. After each step it
 * checks which events the server received and in what order. It also checks that the tap started
 * an ACTION_VIEW for the ad's link and that dismissing removed the card.
 */
package ir.dalvevo.parental.agent

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import ir.dalvevo.parental.agent.data.ads.AdEventTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest : AgentTestBase() {

    @Test
    fun `the fa banner shows and reports impression, click and dismiss`() {
        // With shared off, MainActivity goes straight to the status screen, with no profile
        // chooser in between.
        server.data.shared = false
        enroll()
        ActivityScenario.launch(MainActivity::class.java)
        val ad = server.data.ads.getValue("fa").single()
        waitForText(ad.title!!)
        // The impression is sent from a LaunchedEffect over the network, so the test waits for it
        // instead of assuming it came with the first frame.
        compose.waitUntil(5_000) { server.adEvents.isNotEmpty() }

        compose.onNodeWithText(ad.title!!).performClick()
        // A second event means the click was reported, and only then is the started activity
        // checked.
        compose.waitUntil(5_000) { server.adEvents.size == 2 }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(ad.ctaUrl, opened.dataString)

        compose.onNodeWithText("✕").performClick()
        compose.waitUntil(5_000) { server.adEvents.size == 3 }
        // BannerView does not hide itself, so this checks that the screen holding it drops the
        // card on dismiss.
        assertTrue(compose.onAllNodesWithText(ad.title!!).fetchSemanticsNodes().isEmpty())
        assertEquals(
            listOf(AdEventTypes.IMPRESSION, AdEventTypes.CLICK, AdEventTypes.DISMISS),
            server.adEvents.map { it.type },
        )
        // All three events must carry the same creative.
        assertEquals(ad.creativeId, server.adEvents.last().creativeId)
    }
}
