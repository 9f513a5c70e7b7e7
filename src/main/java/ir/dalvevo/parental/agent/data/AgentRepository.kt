/*
 * Sits between the screens or service and the server. Every call builds a fresh Retrofit client
 * from the stored base URL and secret, wraps the call in runCatching, and writes what succeeds
 * back into AgentStore or the state flow. enroll is the one call that uses the secret and URL
 * passed in, because nothing is stored yet. get hands out one instance per process, so the screen
 * and EnforcementService share the same store and state flow.
 */
package ir.dalvevo.parental.agent.data

import android.content.Context
import ir.dalvevo.parental.agent.data.ads.AdEventRequest
import ir.dalvevo.parental.agent.data.ads.AdSpec
import ir.dalvevo.parental.agent.data.api.AgentApi
import ir.dalvevo.parental.agent.data.api.ApiClientFactory
import ir.dalvevo.parental.agent.data.model.EnrolledDevice
import ir.dalvevo.parental.agent.data.model.ProfilesResponse
import ir.dalvevo.parental.agent.data.model.SelectProfileRequest
import ir.dalvevo.parental.agent.data.model.SelectProfileResponse
import ir.dalvevo.parental.agent.data.model.SyncRequest
import ir.dalvevo.parental.agent.data.model.SyncState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The agent's one way to the parents' server and to what it keeps. Failures come back as a
 * failed [Result] whose message is the server's error code.
 */
class AgentRepository private constructor(context: Context) {
    /**
     * It is public so callers can read stored values directly. Each of its getters reads
     * SharedPreferences afresh.
     */
    val store = AgentStore(context)

    /**
     * Holds SyncState.unknown() until the first successful sync replaces it.
     */
    private val _state = MutableStateFlow(SyncState.unknown())

    /** The last state the server sent; a failed sync leaves it as it was. */
    val state: StateFlow<SyncState> = _state.asStateFlow()

    /**
     * A new client is built on every call, so a base URL or secret saved in between takes effect
     * on the next request.
     */
    private fun api(): AgentApi =
        ApiClientFactory.create(store.getBaseUrl(ApiClientFactory.defaultBaseUrl()), store.secret.orEmpty())

    /**
     * Both values must be present, and saveEnrollment writes them in the same edit.
     */
    fun isEnrolled(): Boolean = store.secret != null && store.device != null
    fun childName(): String? = store.device?.childName
    fun activeChildId(): String? = store.activeChildId
    fun activeChildName(): String? = store.activeChildName
    fun clearActiveChild() = store.clearActiveChild()

    /** A non-blank [baseUrlOverride] becomes the stored base URL once the server accepts [secret]. */
    suspend fun enroll(secret: String, baseUrlOverride: String?): Result<EnrolledDevice> = runCatching {
        // Null, an empty string or spaces all fall back to the stored URL, or to the build default
        // when none is stored.
        val baseUrl = baseUrlOverride?.takeIf { it.isNotBlank() }
            ?: store.getBaseUrl(ApiClientFactory.defaultBaseUrl())
        // The client uses the candidate secret. If the server rejects it, the call throws,
        // runCatching returns the failure, and saveEnrollment is skipped.
        val device = ApiClientFactory.create(baseUrl, secret).enroll()
        store.saveEnrollment(baseUrl, secret, device)
        device
    }

    suspend fun fetchProfiles(): Result<ProfilesResponse> = runCatching { api().profiles() }

    suspend fun selectProfile(childId: String, password: String?): Result<SelectProfileResponse> =
        runCatching {
            // The stored active child comes from the server's answer, not from the childId
            // argument.
            api().selectProfile(SelectProfileRequest(childId, password)).also {
                store.setActiveChild(it.childId, it.childName)
            }
        }

    suspend fun sync(deltaSeconds: Int): Result<SyncState> = runCatching {
        // Only a successful answer reaches the flow. The stored active child is sent along, and it
        // is null when none is selected.
        api().sync(SyncRequest(deltaSeconds, store.activeChildId)).also { _state.value = it }
    }

    /**
     * Any failure gives an empty list, so callers cannot tell an error from having no ads.
     */
    suspend fun fetchAds(locale: String): List<AdSpec> =
        runCatching { api().ads(locale).ads }.getOrDefault(emptyList())

    suspend fun reportAdEvent(ad: AdSpec, type: String) {
        // A non-2xx answer throws ApiException in the client's interceptor. That exception is
        // dropped here along with network errors, and nothing is returned.
        runCatching {
            api().adEvent(AdEventRequest(ad.campaignId, ad.creativeId, ad.placementId, type))
        }
    }

    companion object {
        @Volatile
        private var instance: AgentRepository? = null

        /**
         * This is double-checked locking on the volatile field. Only the application context is
         * kept, so an activity or service passed in is not retained.
         */
        fun get(context: Context): AgentRepository =
            instance ?: synchronized(this) {
                instance ?: AgentRepository(context.applicationContext).also { instance = it }
            }
    }
}
