/*
 * Robolectric tests of choosing a profile and of the status screen, all run against the test
 * server after enrollment. The first test picks a child that needs no password and checks the
 * active child, the remaining time after a sync, the child id sent with the sync, the paused text,
 * and that switching clears the choice. Other tests cover a wrong password, the chooser ignoring a
 * Success state left over in the view model, and a device that is not shared, which skips the
 * chooser and syncs with no child id.
 */
package ir.dalvevo.parental.agent

import androidx.activity.compose.setContent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import ir.dalvevo.parental.agent.ui.AgentViewModel
import ir.dalvevo.parental.agent.ui.profile.ProfileScreen
import ir.dalvevo.parental.agent.ui.status.formatHms
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileAndStatusTest : AgentTestBase() {

    @Test
    fun `an open profile is chosen, its status shows, and switch returns to the chooser`() {
        enroll()
        ActivityScenario.launch(MainActivity::class.java)
        // Clicking this child's name leads straight to the status screen, so the test relies on it
        // needing no password.
        val sara = server.data.children[0]
        waitForText(sara.name)
        compose.onNodeWithText(sara.name).performClick()
        waitForText(app.getString(R.string.status_switch_kid))
        assertEquals(sara.id, repo.activeChildId())

        // Reporting 600 s used makes the screen show limit minus 600; for example, a 3600 s limit
        // leaves 3000 s, shown as 50:00.
        runBlocking { repo.sync(600) }
        waitForText(formatHms(sara.limitSeconds - 600))
        compose.onNodeWithText(sara.name).assertExists()
        // The last sync the server recorded names the active child.
        assertEquals(sara.id, server.syncs.last().childId)

        // The change to the server's child is picked up by the next sync; a delta of 0 adds no
        // time and only fetches fresh state.
        sara.paused = true
        runBlocking { repo.sync(0) }
        waitForText(app.getString(R.string.status_paused))

        // substring = true matches the switch control even when its text holds more than the
        // label.
        compose.onNodeWithText(app.getString(R.string.status_switch_kid), substring = true).performClick()
        waitForText(server.data.children[1].name)
        // The second child's name shows that the chooser is back, and the active child has been
        // cleared.
        assertNull(repo.activeChildId())
    }

    @Test
    fun `a wrong password gives a WRONG code and no active child`() {
        enroll()
        val vm = AgentViewModel(app)
        // The error code need only contain WRONG, and no child may become active.
        vm.selectProfile(server.data.children[1].id, "0000")
        idleUntil { vm.selectState.value !is AgentViewModel.SelectUiState.Loading }
        assertTrue((vm.selectState.value as AgentViewModel.SelectUiState.Error).code.contains("WRONG"))
        assertNull(repo.activeChildId())
    }

    @Test
    fun `the chooser hands on no id while the view model still holds an earlier success`() {
        enroll()
        val vm = AgentViewModel(app)
        vm.selectProfile(server.data.children[0].id, null)
        idleUntil { vm.selectState.value == AgentViewModel.SelectUiState.Success }
        val profiles = runBlocking { repo.fetchProfiles() }.getOrThrow()
        val handedOn = mutableListOf<String>()
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            // setContent replaces the activity's own UI, so only the chooser under test is on
            // screen.
            it.setContent { ProfileScreen(vm, profiles, onSelected = { id -> handedOn += id }) }
        }
        // Waiting for a profile name makes sure the chooser has been composed before handedOn is
        // checked.
        waitForText(profiles.profiles[1].name)
        assertEquals(0, handedOn.size)
    }

    @Test
    fun `a device that is not shared shows its status at once and syncs without a child`() {
        // Set before enrolling so that the device is enrolled as not shared; the status screen
        // with the device's child name then appears without a chooser, and the sync carries no
        // child id.
        server.data.shared = false
        enroll()
        ActivityScenario.launch(MainActivity::class.java)
        waitForText(server.data.device.childName)
        compose.onNodeWithText(app.getString(R.string.status_syncing)).assertExists()
        runBlocking { repo.sync(0) }
        assertNull(server.syncs.last().childId)
    }
}
