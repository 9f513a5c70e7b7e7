/*
 * Serializable request that selects a child profile by id; the password may be null.
 */
package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SelectProfileRequest(
    val childId: String,
    val password: String? = null,
)
