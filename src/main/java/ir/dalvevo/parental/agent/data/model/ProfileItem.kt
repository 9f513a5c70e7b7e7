/*
 * Serializable profile entry; when decoding input omits them, avatar falls back to null and
 * hasPassword to false.
 */
package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProfileItem(
    val id: String,
    val name: String,
    val avatar: String? = null,
    val hasPassword: Boolean = false,
)
