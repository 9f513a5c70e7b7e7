/*
 * Serializable list of ad specs with ttlSec; absent fields decode as an empty list and zero.
 */
package ir.dalvevo.parental.agent.data.ads

import kotlinx.serialization.Serializable

@Serializable
data class AdListResponse(
    val ads: List<AdSpec> = emptyList(),
    val ttlSec: Int = 0,
)
