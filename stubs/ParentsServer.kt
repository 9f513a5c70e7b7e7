// Stand-in for the parents' server, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the agent's routes from a state seeded by parents-server.json. Not the real
// server: no accounts, no persistence, no parents' panel. Run by hand (README) or from tests.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import ir.dalvevo.parental.agent.data.ads.AdEventRequest
import ir.dalvevo.parental.agent.data.ads.AdListResponse
import ir.dalvevo.parental.agent.data.ads.AdSpec
import ir.dalvevo.parental.agent.data.model.EnrolledDevice
import ir.dalvevo.parental.agent.data.model.ProfileItem
import ir.dalvevo.parental.agent.data.model.ProfilesResponse
import ir.dalvevo.parental.agent.data.model.SelectProfileRequest
import ir.dalvevo.parental.agent.data.model.SelectProfileResponse
import ir.dalvevo.parental.agent.data.model.SyncRequest
import ir.dalvevo.parental.agent.data.model.SyncState
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File
import java.net.InetSocketAddress
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

@Serializable
data class Child(
    val id: String,
    val name: String,
    val avatar: String? = null,
    val password: String? = null,
    var limitSeconds: Long,
    var paused: Boolean = false,
)

@Serializable
data class ServerData(
    val secret: String,
    val device: EnrolledDevice,
    var shared: Boolean,
    val defaultChildId: String? = null,
    val children: List<Child>,
    /** Ads by locale. */
    val ads: Map<String, List<AdSpec>> = emptyMap(),
)

class ParentsServer(val data: ServerData) {
    /** Seconds used per child id, summed from each sync's deltaSeconds. */
    val used = ConcurrentHashMap<String, Long>()
    val syncs = CopyOnWriteArrayList<SyncRequest>()
    val adEvents = CopyOnWriteArrayList<AdEventRequest>()
    private lateinit var server: HttpServer
    private val json = Json { ignoreUnknownKeys = true }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(port: Int = 0): ParentsServer = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex -> ex.use { respond(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun respond(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().decodeToString()
        val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val (status, answer) = try {
            route("${ex.requestMethod} ${ex.requestURI.path}", ex.requestURI.query, bearer, body)
        } catch (e: Exception) {
            400 to error("BAD_REQUEST")
        }
        ex.responseHeaders.add("Content-Type", "application/json")
        val bytes = answer?.toByteArray()
        ex.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
    }

    private fun error(code: String) = """{"error":"$code"}"""

    private fun route(call: String, query: String?, bearer: String?, body: String): Pair<Int, String?> {
        if (bearer != data.secret) return 401 to error("BAD_SECRET")
        return when (call) {
            "POST /api/agent/enroll" -> 200 to json.encodeToString(data.device)
            "GET /api/agent/profiles" -> 200 to json.encodeToString(
                ProfilesResponse(
                    data.shared, data.defaultChildId,
                    data.children.map { ProfileItem(it.id, it.name, it.avatar, it.password != null) },
                ),
            )
            "POST /api/agent/select-profile" -> {
                val req = json.decodeFromString<SelectProfileRequest>(body)
                val child = data.children.find { it.id == req.childId } ?: return 404 to error("UNKNOWN_CHILD")
                if (child.password != null && child.password != req.password) return 403 to error("WRONG_PASSWORD")
                200 to json.encodeToString(SelectProfileResponse(child.id, child.name, child.avatar, data.device.endOfTimeAction))
            }
            "POST /api/agent/sync" -> {
                val req = json.decodeFromString<SyncRequest>(body)
                syncs += req
                val id = req.childId ?: data.defaultChildId ?: data.children.first().id
                val child = data.children.find { it.id == id } ?: return 404 to error("UNKNOWN_CHILD")
                val usedSeconds = used.merge(child.id, req.deltaSeconds.toLong(), Long::plus)!!
                val remaining = child.limitSeconds - usedSeconds
                200 to json.encodeToString(
                    SyncState(
                        endOfTimeAction = data.device.endOfTimeAction,
                        paused = child.paused,
                        stage = if (remaining <= 0) SyncState.STAGE_BLOCKED else SyncState.STAGE_OK,
                        limitSeconds = child.limitSeconds,
                        usedSeconds = usedSeconds,
                        remainingSeconds = remaining,
                        recheckInSeconds = SyncState.DEFAULT_SYNC_INTERVAL_SECONDS,
                        serverTimeIso = Instant.now().toString(),
                    ),
                )
            }
            "GET /api/agent/ads" -> {
                val locale = query?.split('&')?.firstOrNull { it.startsWith("locale=") }?.substringAfter('=')
                200 to json.encodeToString(AdListResponse(data.ads[locale].orEmpty(), ttlSec = 300))
            }
            "POST /api/agent/ads/events" -> {
                adEvents += json.decodeFromString<AdEventRequest>(body)
                204 to null
            }
            else -> 404 to error("NOT_FOUND")
        }
    }

    companion object {
        fun fromFile(path: String = "stubs/parents-server.json") =
            ParentsServer(Json.decodeFromString<ServerData>(File(path).readText()))
    }
}

/** By hand: `main [port] [data file]`. */
fun main(args: Array<String>) {
    val server = ParentsServer.fromFile(args.getOrElse(1) { "stubs/parents-server.json" })
        .start(args.getOrNull(0)?.toInt() ?: 8080)
    println("Parents' server stand-in on ${server.baseUrl} (secret: ${server.data.secret})")
}
