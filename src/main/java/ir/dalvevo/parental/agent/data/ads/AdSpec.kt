/*
 * Holds one ad's placement, campaign, creative, display and ranking settings as a serializable
 * model.
 */
package ir.dalvevo.parental.agent.data.ads

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks any key still succeeds, giving empty
 * IDs, INLINE_BANNER, dismissible true and zero priority and weight.
 */
@Serializable
data class AdSpec(
    val placementId: String = "",
    val campaignId: String = "",
    val creativeId: String = "",
    val displayMode: String = "INLINE_BANNER",
    val size: String? = null,
    val dismissible: Boolean = true,
    val title: String? = null,
    val body: String? = null,
    val imageUrl: String? = null,
    val ctaText: String? = null,
    val ctaUrl: String? = null,
    val priority: Int = 0,
    val weight: Int = 0,
)
