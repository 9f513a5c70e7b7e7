/*
 * Once started, it keeps syncing with the server on a timer and acts on each answer.
 * onStartCommand first promotes the service to the foreground with a notification built from the
 * repository's last state, then starts a sync loop in lifecycleScope unless one is already active.
 * Each pass counts the whole seconds elapsed, calls AgentRepository.sync, and re-posts the
 * notification under the same ID. It then relaunches MainActivity when blocking, and sleeps for
 * the server's recheck interval. The loop shares the repository's single state flow with the
 * screens.
 */
package ir.dalvevo.parental.agent.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import ir.dalvevo.parental.agent.MainActivity
import ir.dalvevo.parental.agent.R
import ir.dalvevo.parental.agent.data.AgentRepository
import ir.dalvevo.parental.agent.data.model.SyncState
import ir.dalvevo.parental.agent.ui.status.formatHms
import ir.dalvevo.parental.agent.work.WatchdogScheduler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Foreground service that enforces the parents' rules: it reports the seconds used since its last
 * sync, shows what the server answered in its notification, and brings the agent's screen to the
 * front while the device should be blocked. The loop ends with the service.
 */
class EnforcementService : LifecycleService() {
    /**
     * This is kept so that a second start command doesn't launch a second loop.
     */
    private var loop: Job? = null
    /**
     * It is lazy because getSystemService needs the service's base context, which is only attached
     * after construction.
     */
    private val notifications by lazy { getSystemService(NOTIFICATION_SERVICE) as NotificationManager }

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before startForeground posts on CHANNEL_ID in onStartCommand.
        notifications.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_LOW)
                .apply { description = getString(R.string.notif_channel_desc) },
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val repo = AgentRepository.get(this)
        // This is called on every start command, before the loop check. That way each
        // startForegroundService call is answered by a startForeground.
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID, notification(repo.state.value),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
        // A loop that is still active is kept; a missing or finished one is replaced.
        if (loop?.isActive != true) {
            loop = lifecycleScope.launch {
                var last = SystemClock.elapsedRealtime()
                while (isActive) {
                    // Only whole seconds are sent, and the first pass sends 0. For example, if
                    // 30.7 s have passed, delta is 30 and last moves ahead by 30,000 ms. The
                    // leftover 0.7 s then counts toward the next pass instead of being lost.
                    val delta = ((SystemClock.elapsedRealtime() - last) / 1000).toInt()
                    last += delta * 1000L
                    // The result is ignored. On failure the state keeps the last answer, so the
                    // notification and the block check reuse it.
                    repo.sync(delta)
                    val state = repo.state.value
                    notifications.notify(NOTIFICATION_ID, notification(state))
                    // The activity is re-sent on every pass while blocked. REORDER_TO_FRONT brings
                    // an existing MainActivity forward rather than stacking a new one.
                    if (state.shouldBlock) {
                        startActivity(
                            Intent(this@EnforcementService, MainActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
                        )
                    }
                    // The wait is recheckSecondsOrDefault seconds, multiplied by 1000 because
                    // delay takes milliseconds.
                    delay(state.recheckSecondsOrDefault * 1000)
                }
            }
        }
        return START_STICKY
    }

    private fun notification(state: SyncState): Notification {
        val remaining = state.remainingSeconds
        // Paused takes priority over the time left. With neither, the notification shows a plain
        // active text.
        val text = when {
            state.paused -> getString(R.string.notif_paused)
            remaining != null -> getString(R.string.notif_remaining, formatHms(remaining))
            else -> getString(R.string.notif_active)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_shield)
            .setContentTitle(getString(R.string.notif_title))
            .setContentText(text)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "enforcement"
        private const val NOTIFICATION_ID = 1

        /** Starts enforcement in the foreground and arms the watchdog that keeps it alive. */
        fun start(context: Context) {
            // The foreground start comes first, then the watchdog is armed. Every call does both.
            ContextCompat.startForegroundService(context, Intent(context, EnforcementService::class.java))
            WatchdogScheduler.ensureScheduled(context)
        }
    }
}
