/*
 * Runs a background job that starts the enforcement service and then syncs the repository when the
 * device is enrolled. It also registers that job to repeat every 15 minutes while a network is
 * connected.
 */
package ir.dalvevo.parental.agent.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import ir.dalvevo.parental.agent.data.AgentRepository
import ir.dalvevo.parental.agent.service.EnforcementService
import java.util.concurrent.TimeUnit

/**
 * Periodic check: when the device is enrolled, starts the enforcement
 * service and syncs with the repository.
 */
class SyncWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val repo = AgentRepository.get(applicationContext)
        // An unenrolled device still reports success, so WorkManager does not retry this run, and
        // the periodic schedule stays in place.
        if (!repo.isEnrolled()) return Result.success()
        EnforcementService.start(applicationContext)
        repo.sync(0)
        return Result.success()
    }

    companion object {
        private const val UNIQUE = "agent_periodic_sync"

        fun ensurePeriodic(context: Context) {
            val req = PeriodicWorkRequest.Builder(SyncWorker::class.java, 15, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .build()
            // KEEP leaves an already-queued job with this name untouched, so repeated calls from
            // the watchdog do not reset its timer.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE,
                ExistingPeriodicWorkPolicy.KEEP,
                req,
            )
        }
    }
}
