/*
 * Three string constants for ad event kinds, each equal to its own name.
 */
package ir.dalvevo.parental.agent.data.ads

object AdEventTypes {
    const val IMPRESSION = "IMPRESSION"
    const val CLICK = "CLICK"
    const val DISMISS = "DISMISS"
}
