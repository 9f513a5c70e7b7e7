/*
 * Keeps the background chain going: each call ensures the periodic sync job exists and sets a
 * one-shot wake-up alarm that pings the watchdog receiver, which calls back here to set the next
 * alarm.
 */
package ir.dalvevo.parental.agent.work

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

/**
 * Schedules the periodic sync work and the next watchdog ping alarm.
 */
object WatchdogScheduler {

    fun ensureScheduled(context: Context) {
        SyncWorker.ensurePeriodic(context)
        scheduleAlarm(context)
    }

    private fun scheduleAlarm(context: Context) {
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent, so a new alarm
        // replaces the earlier one rather than adding another.
        val pending = PendingIntent.getBroadcast(
            context,
            ALARM_REQUEST,
            Intent(context, WatchdogReceiver::class.java).setAction(WatchdogReceiver.ACTION_PING),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        alarm.setAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + INTERVAL_MS,
            pending,
        )
    }

    private const val INTERVAL_MS = 5 * 60 * 1000L
    private const val ALARM_REQUEST = 7001
}
