/*
 * Serializable sync payload holding an integer seconds delta, with childId null unless supplied.
 */
package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SyncRequest(
    val deltaSeconds: Int,
    val childId: String? = null,
)
