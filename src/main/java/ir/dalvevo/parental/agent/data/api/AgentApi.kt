/*
 * Declares the agent's six HTTP calls as Retrofit suspend functions, with paths resolved against
 * the base URL that ApiClientFactory sets. Request and response bodies go through the factory's
 * JSON converter. Errors reach callers as the interceptor's ApiException, never as a returned
 * error body.
 */
package ir.dalvevo.parental.agent.data.api

import ir.dalvevo.parental.agent.data.ads.AdEventRequest
import ir.dalvevo.parental.agent.data.ads.AdListResponse
import ir.dalvevo.parental.agent.data.model.EnrolledDevice
import ir.dalvevo.parental.agent.data.model.ProfilesResponse
import ir.dalvevo.parental.agent.data.model.SelectProfileRequest
import ir.dalvevo.parental.agent.data.model.SelectProfileResponse
import ir.dalvevo.parental.agent.data.model.SyncRequest
import ir.dalvevo.parental.agent.data.model.SyncState
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The parents' server, as the agent calls it. Every call carries the device secret as bearer. */
interface AgentApi {
    /**
     * Has no body; the only input the request carries is the bearer header.
     */
    @POST("api/agent/enroll")
    suspend fun enroll(): EnrolledDevice

    @GET("api/agent/profiles")
    suspend fun profiles(): ProfilesResponse

    @POST("api/agent/select-profile")
    suspend fun selectProfile(@Body body: SelectProfileRequest): SelectProfileResponse

    @POST("api/agent/sync")
    suspend fun sync(@Body body: SyncRequest): SyncState

    /**
     * The locale goes out as a query parameter, for example api/agent/ads?locale=fa.
     */
    @GET("api/agent/ads")
    suspend fun ads(@Query("locale") locale: String): AdListResponse

    /**
     * Returns Response<Unit> because no body is read. A non-2xx answer still throws in the
     * interceptor before this returns.
     */
    @POST("api/agent/ads/events")
    suspend fun adEvent(@Body body: AdEventRequest): Response<Unit>
}
