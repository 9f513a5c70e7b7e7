/*
 * Covers the enforcement service, the watchdog broadcast and the sync worker against the local
 * server. The first test builds EnforcementService by hand with Robolectric's service controller.
 * It then advances the main looper's clock so the loop's delay elapses. idleUntil alternates
 * looper runs with short sleeps so OkHttp's threads can answer in between. The other tests check
 * WatchdogReceiver's action filter and what SyncWorker does before enrollment.
 */
package ir.dalvevo.parental.agent

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import ir.dalvevo.parental.agent.service.EnforcementService
import ir.dalvevo.parental.agent.ui.status.formatHms
import ir.dalvevo.parental.agent.work.SyncWorker
import ir.dalvevo.parental.agent.work.WatchdogReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EnforcementTest : AgentTestBase() {
    private val shadowApp get() = shadowOf(app)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Looks up unique work by this name; an empty list means nothing was enqueued under it.
     */
    private fun periodicWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("agent_periodic_sync").get()

    @Test
    fun `the service syncs in the foreground, shows the time left and brings the app up when time is over`() {
        enroll()
        val sara = server.data.children[0]
        // Picking sara first means the sync must send her id, which is asserted below.
        runBlocking { repo.selectProfile(sara.id, null).getOrThrow() }
        EnforcementService.start(app)
        // Robolectric only records the start request, so the test takes the intent and builds the
        // service from it.
        val intent = shadowApp.nextStartedService
        assertEquals(EnforcementService::class.java.name, intent.component?.className)
        // The alarm comes from WatchdogScheduler.ensureScheduled, which start calls.
        assertNotNull(alarms.nextScheduledAlarm)
        val service = Robolectric.buildService(EnforcementService::class.java, intent).create().startCommand(0, 1).get()
        assertFalse(shadowOf(service).isForegroundStopped)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val expected = app.getString(R.string.notif_remaining, formatHms(sara.limitSeconds))
        // The first pass reports a delta of 0, so the text expects sara's full limit as the time
        // left.
        idleUntil { notifications.getNotification(1)?.extras?.getCharSequence(Notification.EXTRA_TEXT) == expected }
        assertEquals(sara.id, server.syncs.single().childId)
        assertNull(shadowApp.nextStartedActivity)

        // A 20-second limit is below the 30 seconds about to be reported, so the next answer
        // should block.
        sara.limitSeconds = 20
        // This moves Robolectric's clock 30 s. That ends the loop's delay and is also what
        // elapsedRealtime returns, which is why the next delta is asserted as 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        idleUntil { server.syncs.size == 2 && repo.state.value.shouldBlock }
        assertEquals(30, server.syncs.last().deltaSeconds)
        // Blocking must bring MainActivity up from the service.
        idleUntil { shadowApp.peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowApp.nextStartedActivity.component?.className)
    }

    @Test
    fun `a ping restarts enforcement when enrolled and re-arms, another action does nothing`() {
        enroll()
        // A receiver intent with any other action must start nothing, schedule no alarm and
        // enqueue no work.
        app.sendBroadcast(Intent("other").setClass(app, WatchdogReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowApp.nextStartedService)
        assertNull(alarms.nextScheduledAlarm)
        assertTrue(periodicWork().isEmpty())

        // The ping must start the service, re-arm the alarm and leave exactly one periodic work
        // entry.
        app.sendBroadcast(Intent(WatchdogReceiver.ACTION_PING).setClass(app, WatchdogReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(EnforcementService::class.java.name, shadowApp.nextStartedService?.component?.className)
        assertNotNull(alarms.nextScheduledAlarm)
        assertEquals(1, periodicWork().size)
    }

    @Test
    fun `the sync worker succeeds without a sync while not enrolled`() {
        // No enroll() here, so doWork runs on a device that is not enrolled and must succeed
        // without syncing or starting the service.
        val worker = TestListenableWorkerBuilder<SyncWorker>(app).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertTrue(server.syncs.isEmpty())
        assertNull(shadowApp.nextStartedService)
    }
}
