// Stand-in for the LISA server (lisaAppV2/...) and the push-notification server, which can't be had here: a small
// HTTP server (JDK HttpServer + Gson) on 127.0.0.1, with in-memory state seeded from seed.json beside this file.
// Tokens, mission states, tracks built from the uploaded positions, waypoints and their images are kept for real.
// Run it alone with: mvn -q compile exec:java (see README); tests call LisaServer.start().
package lisaserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import javax.imageio.ImageIO

/**
 * Serves every request through the synchronized handle method, routing by path prefix: lisa paths
 * other than authenticate need a bearer token from the in-memory tokens map and then dispatch on
 * their first segment; push paths read the body's request object; any other GET gets a generated
 * PNG icon; and an exception becomes a 400 reply carrying its text. New states, tracks and
 * waypoints all draw their ids from the one nextId counter, which starts above the largest feature
 * id in the seed missions. start stops the HttpServer an earlier call stored in the system
 * properties before it binds 127.0.0.1.
 */
const val PORT = 8085
private const val LISA = "/lisaAppV2/"
private const val PUSH = "/gs_push_notification_server/push/api/v1/"
private const val INSTANCE = "lisaserver.instance"

class LisaServer(seed: JsonObject) {
    private val gson = Gson()
    private val members = seed.getAsJsonArray("members").map { it.asJsonObject }
    private val organisations = seed.getAsJsonArray("organisations").map { it.asJsonObject }
    private val missions = seed.getAsJsonArray("missions").map { it.asJsonObject }
    private val states = seed.getAsJsonArray("states").map { it.asJsonObject }.toMutableList()
    private val tracks = ArrayList<JsonObject>()
    private val tokens = HashMap<String, JsonObject>()
    private val devices = HashMap<String, MutableSet<String>>()
    val images = HashMap<Long, ByteArray>()
    private var nextId = missions.flatMap { it.getAsJsonArray("features") }
            .maxOf { it.asJsonObject["properties"].asJsonObject["id"].asLong } + 1

    private class Reply(val status: Int, val body: JsonElement? = null)

    @Synchronized
    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val reply = try {
            when {
                path.startsWith(LISA) -> lisa(exchange, path.removePrefix(LISA).split("/"))
                path.startsWith(PUSH) -> push(path.removePrefix(PUSH), body(exchange).asJsonObject["request"].asJsonObject)
                exchange.requestMethod == "GET" -> return icon(exchange, path.substringAfterLast("/"))
                else -> Reply(404)
            }
        } catch (e: Exception) {
            Reply(400, JsonPrimitive(e.toString()))
        }
        val bytes = reply.body?.let { gson.toJson(it).toByteArray() } ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun body(exchange: HttpExchange) = JsonParser().parse(exchange.requestBody.reader())

    private fun lisa(exchange: HttpExchange, path: List<String>): Reply {
        if (path[0] == "authenticate") {
            val login = body(exchange).asJsonObject
            val member = members.find { it["username"] == login["username"] && it["password"] == login["password"] }
                    ?: return Reply(401)
            return Reply(200, JsonObject().apply { addProperty("jwt", newToken(member)) })
        }
        val member = tokens[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")] ?: return Reply(401)
        val memberId = member["memberDetails"].asJsonObject["id"].asLong
        val own = missions.filter { mission -> mission.getAsJsonArray("members").any { it.asLong == memberId } }
        fun mission(id: String) = own.find { it["id"].asString == id }
        val ownStates = states.filter { it["memberId"].asLong == memberId }
        return when (path[0]) {
            "updateJWT" -> Reply(200, JsonObject().apply { addProperty("jwt", newToken(member)) })
            "userDetails" -> Reply(200, member["userDetails"])
            "memberDetails" -> Reply(200, member["memberDetails"])
            "organisations" -> {
                val ids = own.map { it["ownerOEId"].asLong } + member["memberDetails"].asJsonObject["organisationId"].asLong
                Reply(200, array(organisations.filter { it["id"].asLong in ids }))
            }
            "userMissions" -> Reply(200, array(own.map { it.deepCopy().apply { remove("members"); remove("features") } }))
            "userMissionsStates" -> Reply(200, array(ownStates))
            "userMissionsState" -> (ownStates.find { signedIn(it) } ?: ownStates.maxByOrNull { it["lastUpdate"].asLong })
                    ?.let { Reply(200, it) } ?: Reply(404)
            "toggleState" -> mission(path[1])?.let { Reply(200, toggle(memberId, it["id"].asLong)) } ?: Reply(404)
            "getGeojson" -> mission(path[1])?.let { Reply(200, collection(it.getAsJsonArray("features"))) } ?: Reply(404)
            "getUserTracks" -> Reply(200, collection(tracks.filter { track ->
                val properties = track["properties"].asJsonObject
                properties["memberId"].asLong == memberId && properties["missionId"].asString == path[1]
            }.sortedByDescending { it["properties"].asJsonObject["creationDate"].asLong }))
            "getTrack" -> Reply(200, collection(tracks.filter { it["properties"].asJsonObject["trackId"].asString == path[1] }))
            "addLivePos" -> addLivePos(memberId, body(exchange).asJsonObject, own)
            "addPoint" -> addPoint(body(exchange).asJsonObject, own, null)
            "upload" -> {
                val parts = multipart(exchange)
                val point = JsonObject()
                for (name in listOf("name", "description", "missionId", "latitude", "longitude")) {
                    val value = parts[name]?.let { String(it) }
                    if (value != null && value != "null") point.addProperty(name, value)
                }
                addPoint(point, own, parts["file"] ?: return Reply(400))
            }
            else -> Reply(404)
        }
    }

    private fun newToken(member: JsonObject) = UUID.randomUUID().toString().also { tokens[it] = member }

    private fun signedIn(state: JsonObject) = state["missionState"].asString == "signIn"

    /** Flips the member's state for the mission; signing in signs out of every other mission. */
    private fun toggle(memberId: Long, missionId: Long): JsonObject {
        val now = System.currentTimeMillis()
        val state = states.find { it["memberId"].asLong == memberId && it["missionId"].asLong == missionId }
                ?: JsonObject().apply {
                    addProperty("id", nextId++)
                    addProperty("createdDate", now)
                    addProperty("missionState", "sign_off")
                    addProperty("missionId", missionId)
                    addProperty("memberId", memberId)
                    states.add(this)
                }
        val signIn = !signedIn(state)
        if (signIn) states.filter { it["memberId"].asLong == memberId && it !== state && signedIn(it) }.forEach {
            it.addProperty("missionState", "sign_off")
            it.addProperty("lastUpdate", now)
        }
        state.addProperty("missionState", if (signIn) "signIn" else "sign_off")
        state.addProperty("lastUpdate", now)
        return state
    }

    /** Appends the positions to the track named by trackId, creating it, and keeps the state sent. */
    private fun addLivePos(memberId: Long, upload: JsonObject, own: List<JsonObject>): Reply {
        val missionId = upload["missionId"].asLong
        if (own.none { it["id"].asLong == missionId }) return Reply(404)
        val trackId = upload["trackId"].asString
        val positions = upload.getAsJsonArray("positions").map { it.asJsonObject }
        val now = System.currentTimeMillis()
        val track = tracks.find { it["properties"].asJsonObject["trackId"].asString == trackId } ?: JsonObject().apply {
            addProperty("type", "Feature")
            add("geometry", JsonObject().apply { addProperty("type", "LineString"); add("coordinates", JsonArray()) })
            add("properties", JsonObject().apply {
                addProperty("id", nextId++)
                addProperty("missionId", missionId)
                addProperty("memberId", memberId)
                addProperty("trackId", trackId)
                addProperty("creationDate", positions.firstOrNull()?.get("timeStamp")?.asLong ?: now)
            })
            tracks.add(this)
        }
        val coordinates = track["geometry"].asJsonObject.getAsJsonArray("coordinates")
        positions.forEach { coordinates.add(JsonArray().apply { add(it["longitude"].asDouble); add(it["latitude"].asDouble) }) }
        val properties = track["properties"].asJsonObject
        properties.addProperty("state", upload["state"].asString)
        properties.addProperty("lastUpdate", now)
        return Reply(200, JsonObject().apply {
            addProperty("uuid", trackId)
            addProperty("startDate", properties["creationDate"].asLong)
            addProperty("missionId", missionId)
            addProperty("state", upload["state"].asString)
        })
    }

    /** Stores a waypoint as a point feature of its mission, and its image, under a new id. */
    private fun addPoint(point: JsonObject, own: List<JsonObject>, image: ByteArray?): Reply {
        val mission = own.find { it["id"].asString == point["missionId"]?.asString } ?: return Reply(404)
        val id = nextId++
        mission.getAsJsonArray("features").add(JsonObject().apply {
            addProperty("type", "Feature")
            add("geometry", JsonObject().apply {
                addProperty("type", "Point")
                add("coordinates", JsonArray().apply { add(point["longitude"].asDouble); add(point["latitude"].asDouble) })
            })
            add("properties", JsonObject().apply {
                addProperty("id", id)
                addProperty("missionId", mission["id"].asLong)
                add("name", point["name"] ?: JsonNull.INSTANCE)
                add("description", point["description"] ?: JsonNull.INSTANCE)
                addProperty("creationDate", System.currentTimeMillis())
            })
        })
        image?.let { images[id] = it }
        return Reply(200, JsonObject().apply { addProperty("id", id) })
    }

    private fun push(path: String, request: JsonObject): Reply {
        val deviceId = request["deviceId"].asString
        val result = when (path) {
            "device/register" -> { devices.getOrPut(deviceId) { HashSet() }; true }
            "device/removeDevice" -> devices.remove(deviceId) != null
            "topic/subscribeToTopic" -> devices[deviceId]?.add(request["topic"].asString) != null
            "topic/unsubscribeFromTopic" -> devices[deviceId]?.remove(request["topic"].asString) != null
            else -> return Reply(404)
        }
        return Reply(200, JsonObject().apply { addProperty("result", result) })
    }

    fun topics(deviceId: String): Set<String>? = devices[deviceId]

    /** A placeholder icon: a square in a colour of its own per icon name. */
    private fun icon(exchange: HttpExchange, name: String) {
        val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        val colour = name.hashCode() and 0xFFFFFF
        for (x in 0 until 32) for (y in 0 until 32) image.setRGB(x, y, colour)
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The parts of a multipart/form-data body by name. */
    private fun multipart(exchange: HttpExchange): Map<String, ByteArray> {
        val boundary = ("--" + exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")).toByteArray()
        val body = exchange.requestBody.readBytes()
        val parts = HashMap<String, ByteArray>()
        var start = indexOf(body, boundary, 0)
        while (start >= 0) {
            val headerStart = start + boundary.size + 2
            val next = indexOf(body, boundary, headerStart)
            if (next < 0) break
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart)
            val headers = String(body, headerStart, headerEnd - headerStart)
            Regex("name=\"([^\"]+)\"").find(headers)?.let {
                parts[it.groupValues[1]] = body.copyOfRange(headerEnd + 4, next - 2)
            }
            start = next
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    private fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    private fun collection(features: Iterable<JsonElement>) = JsonObject().apply {
        addProperty("type", "FeatureCollection")
        add("features", JsonArray().apply { features.forEach { add(it) } })
    }

    companion object {
        /** Starts a server with fresh state from the seed file, in place of one this JVM already runs. */
        @JvmStatic
        fun start(port: Int = PORT, seed: File = File("stubs/lisaserver/seed.json")): LisaServer {
            (System.getProperties()[INSTANCE] as? HttpServer)?.stop(0)
            val server = LisaServer(JsonParser().parse(seed.readText()).asJsonObject)
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            http.createContext("/") { server.handle(it) }
            http.start()
            System.getProperties()[INSTANCE] = http
            return server
        }
    }
}

fun main(args: Array<String>) {
    LisaServer.start(args.getOrNull(0)?.toInt() ?: PORT)
    println("LISA stand-in server on http://127.0.0.1:${args.getOrNull(0) ?: PORT}/")
}
