/*
 * Serializable unlock result where every field has a default, so absent keys decode to false or
 * null.
 */
package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UnlockResponse(
    val ok: Boolean = false,
    val stage: String? = null,
    val remainingSeconds: Long? = null,
)
