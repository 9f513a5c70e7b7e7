/*
 * Serializable wrapper that carries a list of per-app usage items as one report.
 */
package ir.dalvevo.parental.agent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UsageReport(val apps: List<UsageItem>)
