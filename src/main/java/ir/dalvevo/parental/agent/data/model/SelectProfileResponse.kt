/*
 * Serializable profile result: only childId is required, name and avatar may be null, and
 * endOfTimeAction defaults to OVERLAY.
 */
package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SelectProfileResponse(
    val childId: String,
    val childName: String? = null,
    val avatar: String? = null,
    val endOfTimeAction: String = "OVERLAY",
)
