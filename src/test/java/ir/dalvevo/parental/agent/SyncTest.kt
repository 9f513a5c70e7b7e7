/*
 * Robolectric test of syncing: deltas of 60 and 40 s sum to 100 s on the server and in the
 * repository's state, with remaining time equal to the limit minus 100. Pointing the store at an
 * unknown child then makes sync fail with UNKNOWN_CHILD while the local state and the server's
 * tally stay as they were.
 */
package ir.dalvevo.parental.agent

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncTest : AgentTestBase() {

    @Test
    fun `syncs add up on the server and a failed sync keeps the last state`() {
        enroll()
        val child = server.data.children[0]
        runBlocking {
            repo.sync(60)
            repo.sync(40)
        }
        assertEquals(100L, server.used[child.id])
        assertEquals(100L, repo.state.value.usedSeconds)
        assertEquals(child.limitSeconds - 100, repo.state.value.remainingSeconds)

        val before = repo.state.value
        repo.store.setActiveChild("no-such-child", null)
        val failed = runBlocking { repo.sync(10) }
        assertEquals("UNKNOWN_CHILD", failed.exceptionOrNull()?.message)
        assertEquals(before, repo.state.value)
        // The rejected sync added nothing, so the 10 s never reached the first child's count.
        assertEquals(100L, server.used[child.id])
    }
}
