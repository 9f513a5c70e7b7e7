/*
 * Persists enrollment and the profile choice in one private SharedPreferences file. Each getter
 * reads prefs on every access, so it reflects the latest apply() without any caching here.
 * Enrollment's three values are written in one edit, and the active child's id and name are set or
 * cleared as a pair.
 */
package ir.dalvevo.parental.agent.data

import android.content.Context
import ir.dalvevo.parental.agent.data.api.ApiClientFactory
import ir.dalvevo.parental.agent.data.model.EnrolledDevice

/**
 * What the agent keeps across restarts: the server's base URL, the device secret, the enrolled
 * device, and the active child on a shared device.
 */
class AgentStore(context: Context) {
    private val prefs = context.getSharedPreferences("agent", Context.MODE_PRIVATE)

    /**
     * Returns the default only when no URL was ever saved; a stored URL always wins.
     */
    fun getBaseUrl(default: String): String = prefs.getString(KEY_BASE_URL, null) ?: default

    val secret: String? get() = prefs.getString(KEY_SECRET, null)

    /** Null until enrollment succeeds; kept as the server's JSON. */
    val device: EnrolledDevice?
        get() = prefs.getString(KEY_DEVICE, null)?.let { ApiClientFactory.json.decodeFromString(it) }

    val activeChildId: String? get() = prefs.getString(KEY_CHILD_ID, null)
    val activeChildName: String? get() = prefs.getString(KEY_CHILD_NAME, null)

    /**
     * The three values go through one editor and one apply(), so a reader never sees a secret
     * without its device.
     */
    fun saveEnrollment(baseUrl: String, secret: String, device: EnrolledDevice) {
        prefs.edit()
            .putString(KEY_BASE_URL, baseUrl)
            .putString(KEY_SECRET, secret)
            .putString(KEY_DEVICE, ApiClientFactory.json.encodeToString(EnrolledDevice.serializer(), device))
            .apply()
    }

    /**
     * For SharedPreferences, a null name passed to putString acts as removing that key.
     */
    fun setActiveChild(id: String, name: String?) {
        prefs.edit().putString(KEY_CHILD_ID, id).putString(KEY_CHILD_NAME, name).apply()
    }

    /**
     * Only the child keys are removed, so the device stays enrolled.
     */
    fun clearActiveChild() {
        prefs.edit().remove(KEY_CHILD_ID).remove(KEY_CHILD_NAME).apply()
    }

    private companion object {
        const val KEY_BASE_URL = "base_url"
        const val KEY_SECRET = "secret"
        const val KEY_DEVICE = "device"
        const val KEY_CHILD_ID = "active_child_id"
        const val KEY_CHILD_NAME = "active_child_name"
    }
}
