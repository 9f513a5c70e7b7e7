/*
 * Serializable record of one enrolled device, holding plain strings for its child and end-of-time
 * action.
 */
package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EnrolledDevice(
    val id: String,
    val name: String,
    val type: String,
    val childName: String,
    val endOfTimeAction: String,
)
