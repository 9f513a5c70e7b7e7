package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Server-computed state for one device. All fields are optional on the wire
 * and fall back to their defaults when missing.
 */
@Serializable
data class SyncState(
    /** What to do when the time runs out; defaults to "OVERLAY". */
    val endOfTimeAction: String = "OVERLAY",

    /** If true, the device is paused and [shouldBlock] reports true. */
    val paused: Boolean = false,

    /** Whether the child is currently allowed to use the device. */
    val allowed: Boolean? = null,

    /** Server-provided reason. */
    val reason: String? = null,

    /** Which stage this device is on right now, e.g. one of the STAGE_* constants. */
    val stage: String? = null,

    val mode: String? = null,

    val theme: String? = null,

    /** Daily allowance in seconds. */
    val limitSeconds: Long? = null,

    /** Total seconds used so far. */
    val usedSeconds: Long? = null,

    /** Seconds left of the allowance. */
    val remainingSeconds: Long? = null,

    /** Seconds until the current stage ends. */
    val stageEndsInSeconds: Long? = null,

    /** Timestamp until which the cooldown lasts. */
    val cooldownUntil: String? = null,

    /** Seconds remaining in the cooldown. */
    val cooldownRemainingSeconds: Long? = null,

    /** Number of completed cooldown cycles. */
    val cyclesDone: Int? = null,

    /** Maximum cooldown cycles. */
    val maxCycles: Int? = null,

    /** Start of the allowed window in minutes since midnight. */
    val allowedFromMin: Int? = null,

    /** End of the allowed window in minutes since midnight. */
    val allowedToMin: Int? = null,

    /** Suggested delay (seconds) before the next sync. */
    val recheckInSeconds: Long? = null,

    /** Server-clock ISO timestamp, sent as "serverTime". */
    @SerialName("serverTime")
    val serverTimeIso: String? = null,
) {

    /** True when the device should be blocked right now. */
    val shouldBlock: Boolean
        get() {
            // Checked first, so a pause blocks even when allowed is true or the stage is OK.
            if (paused) return true
            // These two stages block whatever allowed and remainingSeconds say.
            if (stage == STAGE_ACTION || stage == STAGE_BLOCKED) return true
            // Only an explicit false blocks; a missing allowed value falls through to the time
            // check.
            if (allowed == false) return true
            // A null remainder never blocks by itself; e.g. remainingSeconds = 0 blocks with stage
            // null but not with stage "OK".
            // An exhausted allowance blocks unless the server still reports OK.
            if (remainingSeconds != null && remainingSeconds <= 0 && stage != STAGE_OK) return true
            // An all-default state, as from unknown(), ends here and does not block.
            return false
        }

    /** Suggested recheck interval, clamped to 5..600 seconds. */
    val recheckSecondsOrDefault: Long
        get() = recheckInSeconds?.coerceIn(5L, 600L) ?: DEFAULT_SYNC_INTERVAL_SECONDS

    /**
     * Stages are matched by exact, case-sensitive equality, so WARN1, WARN2, RESTING and COUNTDOWN
     * never block by themselves.
     */
    companion object {
        const val STAGE_WARN1 = "WARN1"
        const val STAGE_WARN2 = "WARN2"
        const val STAGE_RESTING = "RESTING"
        const val STAGE_COUNTDOWN = "COUNTDOWN"
        const val STAGE_OK = "OK"
        const val STAGE_ACTION = "ACTION"
        const val STAGE_BLOCKED = "BLOCKED"

        /** Default recheck interval when the server gave none. */
        const val DEFAULT_SYNC_INTERVAL_SECONDS = 30L

        /** Empty state with all defaults. */
        fun unknown(): SyncState = SyncState()
    }
}
