/*
 * Builds an AgentApi for a given base URL and secret on top of one shared OkHttpClient. Each
 * client adds an interceptor that sets the bearer header and turns every non-2xx reply into an
 * ApiException. Retrofit therefore only decodes successful bodies, and a caller's runCatching
 * receives the error code as the exception message.
 */
package ir.dalvevo.parental.agent.data.api

import ir.dalvevo.parental.agent.BuildConfig
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException

/** A non-2xx answer; the message is the `error` code of its body, else the HTTP status. */
class ApiException(code: String) : IOException(code)

object ApiClientFactory {
    /** One JSON setup for the whole agent: fields the agent does not know are skipped. */
    val json = Json { ignoreUnknownKeys = true }

    /**
     * Clients made with newBuilder share this client's connection pool and dispatcher.
     */
    private val http = OkHttpClient()

    fun defaultBaseUrl(): String = BuildConfig.DEFAULT_API_BASE_URL

    fun create(baseUrl: String, secret: String): AgentApi {
        val client = http.newBuilder()
            .addInterceptor { chain ->
                val response = chain.proceed(
                    chain.request().newBuilder().header("Authorization", "Bearer $secret").build(),
                )
                if (response.isSuccessful) return@addInterceptor response
                // The body is read and closed before throwing, so the failed response is not left
                // open.
                val body = response.use { it.body?.string().orEmpty() }
                // A reply whose body is not JSON, is not an object, or has no error field leaves
                // code null. For example, a 401 with an HTML body ends as HTTP_401.
                val code = runCatching {
                    json.parseToJsonElement(body).jsonObject["error"]?.jsonPrimitive?.content
                }.getOrNull()
                throw ApiException(code ?: "HTTP_${response.code}")
            }
            .build()
        // Retrofit requires a base URL that ends in a slash. Trimming first means host/x and
        // host/x/ both become host/x/.
        return Retrofit.Builder()
            .baseUrl(baseUrl.trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(AgentApi::class.java)
    }
}
