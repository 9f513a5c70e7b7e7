/*
 * Serializable record of one ad event; placementId is optional and defaults to null.
 */
package ir.dalvevo.parental.agent.data.ads

import kotlinx.serialization.Serializable

@Serializable
data class AdEventRequest(
    val campaignId: String,
    val creativeId: String,
    val placementId: String? = null,
    val type: String,
)
