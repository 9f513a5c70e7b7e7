/*
 * Serializable record of one app's usage time in seconds; the label is optional and defaults to
 * null.
 */
package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UsageItem(
    val appId: String,
    val appLabel: String? = null,
    val seconds: Int
)
