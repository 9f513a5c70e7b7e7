/*
 * Serializable profile-list reply; every field has a default, so kotlinx decoding accepts JSON
 * that omits any key.
 */
package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProfilesResponse(
    val shared: Boolean = false,
    val defaultChildId: String? = null,
    val profiles: List<ProfileItem> = emptyList()
)
