package ir.dalvevo.parental.agent.work

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ir.dalvevo.parental.agent.data.AgentRepository
import ir.dalvevo.parental.agent.service.EnforcementService

/**
 * Re-asserts enforcement when enrolled and re-schedules the next ping.
 */
class WatchdogReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions return here without re-arming the ping chain.
        if (intent.action != ACTION_PING) return
        val repo = AgentRepository.get(context)
        // Enforcement restarts only when enrolled, but the next ping is queued either way.
        if (repo.isEnrolled()) {
            EnforcementService.start(context)
        }
        // Keep the chain alive: each ping queues the next one.
        WatchdogScheduler.ensureScheduled(context)
    }

    companion object {
        const val ACTION_PING = "ir.dalvevo.parental.agent.WATCHDOG_PING"
    }
}
