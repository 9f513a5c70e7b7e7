/*
 * Serializable tamper report with a required kind and an optional detail defaulting to null.
 */
package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TamperRequest(
    val kind: String,
    val detail: String? = null,
)
