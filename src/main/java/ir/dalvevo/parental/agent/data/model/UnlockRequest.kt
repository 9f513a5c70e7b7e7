/*
 * Serializable unlock payload with a required PIN and an optional grantMinutes defaulting to null.
 */
package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UnlockRequest(
    val pin: String,
    val grantMinutes: Int? = null,
)
