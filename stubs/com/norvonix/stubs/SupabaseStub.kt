/*
 * Stands in for Supabase (the cloud the app syncs through), serving what supabase-kt 3.1.4 sends
 * for the app's calls, on 127.0.0.1 with all data in memory:
 * - Auth /auth/v1: signup, token (password, refresh_token), logout, user; sessions carry a JWT
 *   access token, a refresh token and the user.
 * - PostgREST /rest/v1/<table>: select with eq/neq/gt/is filters, order, limit; insert (one row or
 *   a list), upsert on on_conflict, update with filters; table defaults for sync_events (seq,
 *   created_at), sync_clipboard_items (created_at, updated_at), pairing_sessions (status
 *   'waiting'), group_members (joined_at); RPCs get_latest_seq and get_oldest_seq.
 * - Storage /storage/v1/object/<bucket>/<path>: upload (x-upsert), authenticated download.
 * - Realtime /realtime/v1/websocket: phx_join with postgres_changes, its reply, heartbeats,
 *   phx_leave, and an INSERT event to each joined channel whose table and filter match a new row.
 */
package com.norvonix.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.header
import io.ktor.server.request.receiveChannel
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.utils.io.toByteArray
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.time.Instant
import java.util.Base64
import java.util.UUID

class SupabaseStub(private val requestedPort: Int = 0) {

    private class User(val id: String, val email: String, val password: String, val createdAt: String)
    private class Session(val user: User, val id: String)
    private class Channel(val topic: String, val changes: List<JsonObject>)

    private val lock = Any()
    private val users = mutableMapOf<String, User>()              // by email
    private val accessTokens = mutableMapOf<String, Session>()
    private val refreshTokens = mutableMapOf<String, Session>()
    private val tables = mutableMapOf<String, MutableList<JsonObject>>()
    private val objects = mutableMapOf<String, ByteArray>()       // "<bucket>/<path>" -> bytes
    private val sockets = mutableMapOf<DefaultWebSocketServerSession, MutableList<Channel>>()
    private var lastSeq = 0L
    private var lastChangeId = 0L
    private var server: EmbeddedServer<*, *>? = null

    var port = 0
        private set
    val url get() = "http://127.0.0.1:$port"

    fun start(): SupabaseStub {
        val s = embeddedServer(CIO, port = requestedPort, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                post("/auth/v1/signup") { call.signUp() }
                post("/auth/v1/token") { call.token() }
                post("/auth/v1/logout") { call.logout() }
                get("/auth/v1/user") { call.user() }
                post("/rest/v1/rpc/{fn}") { call.rpc(call.parameters["fn"]!!) }
                get("/rest/v1/{table}") { call.select(call.parameters["table"]!!) }
                post("/rest/v1/{table}") { call.insert(call.parameters["table"]!!) }
                patch("/rest/v1/{table}") { call.update(call.parameters["table"]!!) }
                get("/storage/v1/object/authenticated/{path...}") { call.download() }
                post("/storage/v1/object/{path...}") { call.upload() }
                put("/storage/v1/object/{path...}") { call.upload() }
                webSocket("/realtime/v1/websocket") { realtime() }
            }
        }.start(wait = false)
        server = s
        port = runBlocking { s.engine.resolvedConnectors().first().port }
        return this
    }

    fun stop() {
        server?.stop(0, 1000)
    }

    /** Removes rows as the server's retention cleanup would (tests use it to age out old events). */
    fun deleteWhere(table: String, predicate: (JsonObject) -> Boolean) {
        synchronized(lock) { tables[table]?.removeAll(predicate) }
    }

    // ---- Auth ----

    private suspend fun ApplicationCall.signUp() {
        val body = Json.parseToJsonElement(receiveText()).jsonObject
        val email = body.string("email")
        val password = body.string("password")
        val session = synchronized(lock) {
            // A missing email or password gets the "already registered" error here; GoTrue answers
            // that with a validation error.
            if (email == null || password == null || email in users) null
            else User(UUID.randomUUID().toString(), email, password, now()).also { users[email] = it }.let(::newSession)
        } ?: return authError(HttpStatusCode.UnprocessableEntity, "user_already_exists", "User already registered")
        respondJson(session)
    }

    private suspend fun ApplicationCall.token() {
        val body = Json.parseToJsonElement(receiveText()).jsonObject
        val session = synchronized(lock) {
            // An unknown or reused refresh token gets "Invalid login credentials" here, where
            // GoTrue reports an invalid refresh token.
            when (request.queryParameters["grant_type"]) {
                "password" -> users[body.string("email")]?.takeIf { it.password == body.string("password") }
                "refresh_token" -> refreshTokens.remove(body.string("refresh_token"))?.user
                else -> null
            }?.let(::newSession)
        } ?: return authError(HttpStatusCode.BadRequest, "invalid_grant", "Invalid login credentials")
        respondJson(session)
    }

    private suspend fun ApplicationCall.logout() {
        synchronized(lock) {
            // Only the calling session ends and any scope parameter is ignored, whereas GoTrue's
            // default global scope ends every session of the user.
            val session = accessTokens.remove(bearer()) ?: return@synchronized
            refreshTokens.values.removeAll { it.id == session.id }
        }
        respond(HttpStatusCode.NoContent)
    }

    private suspend fun ApplicationCall.user() {
        val user = synchronized(lock) { currentUser() }
            ?: return authError(HttpStatusCode.Unauthorized, "bad_jwt", "invalid JWT")
        respondJson(userJson(user))
    }

    private fun newSession(user: User): JsonObject {
        val expiresAt = Instant.now().epochSecond + 3600
        val session = Session(user, UUID.randomUUID().toString())
        val enc = Base64.getEncoder()
        val claims = buildJsonObject {
            put("sub", user.id); put("email", user.email); put("role", "authenticated")
            put("aud", "authenticated"); put("exp", expiresAt); put("session_id", session.id)
        }
        // Segments here are padded standard Base64 and the signature is fixed text, where GoTrue
        // issues base64url segments signed with HS256. exp is never checked, so a token keeps
        // working past its expiry until logout.
        val access = listOf("""{"alg":"HS256","typ":"JWT"}""", claims.toString(), "stand-in")
            .joinToString(".") { enc.encodeToString(it.toByteArray()) }
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = session
        refreshTokens[refresh] = session
        return buildJsonObject {
            put("access_token", access); put("token_type", "bearer"); put("expires_in", 3600)
            put("expires_at", expiresAt); put("refresh_token", refresh); put("user", userJson(user))
        }
    }

    private fun userJson(user: User) = buildJsonObject {
        put("id", user.id); put("aud", "authenticated"); put("role", "authenticated")
        put("email", user.email); put("created_at", user.createdAt)
    }

    private fun ApplicationCall.bearer() = request.header("Authorization")?.removePrefix("Bearer ")

    private fun ApplicationCall.currentUser(): User? = accessTokens[bearer()]?.user

    private suspend fun ApplicationCall.authError(status: HttpStatusCode, code: String, msg: String) =
        respondJson(buildJsonObject { put("code", status.value); put("error_code", code); put("msg", msg) }, status)

    // ---- PostgREST ----

    private suspend fun ApplicationCall.select(table: String) {
        val params = request.queryParameters
        val rows = synchronized(lock) { tables[table].orEmpty().filter { matches(it, params) } }
        var result = rows
        // Sorting by the last term first keeps the earlier terms deciding (the sort is stable).
        params["order"]?.split(",")?.reversed()?.forEach { term ->
            val parts = term.split(".")
            val sign = if ("desc" in parts) -1 else 1
            // Nulls go last in both directions unless nullsfirst is named, whereas PostgreSQL puts
            // them first for desc by default.
            result = result.sortedWith { a, b -> compareCells(a[parts[0]], b[parts[0]], sign, "nullsfirst" in parts) }
        }
        params["limit"]?.let { result = result.take(it.toInt()) }
        respondJson(JsonArray(result))
    }

    private suspend fun ApplicationCall.insert(table: String) {
        val body = Json.parseToJsonElement(receiveText())
        val rows = if (body is JsonArray) body.map { it.jsonObject } else listOf(body.jsonObject)
        val prefer = request.headers.getAll("Prefer").orEmpty().joinToString(",")
        val upsert = "resolution=" in prefer
        val conflict = request.queryParameters["on_conflict"]?.split(",") ?: listOf("id")
        val written = mutableListOf<JsonObject>()
        val inserted = mutableListOf<JsonObject>()
        synchronized(lock) {
            val list = tables.getOrPut(table) { mutableListOf() }
            for (row in rows) {
                // Any resolution, ignore-duplicates included, merges the sent columns into the
                // matching row, where PostgREST leaves that row as it is for ignore-duplicates.
                val index = if (upsert) list.indexOfFirst { old -> conflict.all { old[it] == row[it] } } else -1
                if (index >= 0) {
                    list[index] = JsonObject(list[index] + row)
                    written += list[index]
                } else {
                    // Rows are appended with no unique-key check, so a duplicate that a unique
                    // constraint would make PostgREST refuse with 409 is stored twice.
                    val full = JsonObject(defaults(table) + row)
                    list += full
                    written += full
                    inserted += full
                }
            }
        }
        // Only new rows raise a Realtime event; merged upsert rows and PATCH updates send none,
        // whereas Realtime sends UPDATE events to channels that listen for UPDATE or *.
        inserted.forEach { notifyInsert(table, it) }
        if ("return=representation" in prefer) respondJson(JsonArray(written), HttpStatusCode.Created)
        else respond(HttpStatusCode.Created)
    }

    private suspend fun ApplicationCall.update(table: String) {
        val changes = Json.parseToJsonElement(receiveText()).jsonObject
        val params = request.queryParameters
        val updated = synchronized(lock) {
            val list = tables[table] ?: mutableListOf()
            list.indices.filter { matches(list[it], params) }.map { i ->
                JsonObject(list[i] + changes).also { list[i] = it }
            }
        }
        if ("return=representation" in request.headers.getAll("Prefer").orEmpty().joinToString(","))
            respondJson(JsonArray(updated))
        else respond(HttpStatusCode.NoContent)
    }

    private suspend fun ApplicationCall.rpc(fn: String) {
        val seqs = synchronized(lock) { tables["sync_events"].orEmpty().mapNotNull { it["seq"]?.jsonPrimitive?.contentOrNull?.toLong() } }
        when (fn) {
            "get_latest_seq" -> respondJson(JsonPrimitive(seqs.maxOrNull() ?: 0L))
            "get_oldest_seq" -> respondJson(JsonPrimitive(seqs.minOrNull() ?: 0L))
            else -> respondJson(buildJsonObject {
                put("code", "PGRST202"); put("message", "Could not find the function public.$fn")
            }, HttpStatusCode.NotFound)
        }
    }

    private fun defaults(table: String): Map<String, JsonElement> {
        val now = JsonPrimitive(now())
        return when (table) {
            "sync_events" -> mapOf("seq" to JsonPrimitive(++lastSeq), "created_at" to now)
            "sync_clipboard_items" -> mapOf("created_at" to now, "updated_at" to now)
            "pairing_sessions" -> mapOf("status" to JsonPrimitive("waiting"), "created_at" to now)
            "group_members" -> mapOf("joined_at" to now)
            else -> emptyMap()
        }
    }

    /** Every column=op.value parameter must hold for the row. */
    private fun matches(row: JsonObject, params: Parameters): Boolean =
        params.entries().filter { it.key !in RESERVED }.all { (column, values) ->
            values.all { matches(row[column], it.substringBefore("."), it.substringAfter(".")) }
        }

    /**
     * Only eq, neq, gt and is are served; any other PostgREST operator, such as lt, gte or in,
     * throws here and the request fails.
     */
    private fun matches(cell: JsonElement?, op: String, value: String): Boolean {
        val text = (cell as? JsonPrimitive)?.contentOrNull
        return when (op) {
            "eq" -> text == value
            "neq" -> text != null && text != value
            "gt" -> text != null && compareText(text, value) > 0
            "is" -> if (value == "null") text == null else text == value
            else -> error("filter operator $op not served")
        }
    }

    private fun compareCells(a: JsonElement?, b: JsonElement?, sign: Int, nullsFirst: Boolean): Int {
        val x = (a as? JsonPrimitive)?.contentOrNull
        val y = (b as? JsonPrimitive)?.contentOrNull
        return when {
            x == null && y == null -> 0
            x == null -> if (nullsFirst) -1 else 1
            y == null -> if (nullsFirst) 1 else -1
            else -> sign * compareText(x, y)
        }
    }

    private fun compareText(x: String, y: String): Int {
        val a = x.toBigDecimalOrNull()
        val b = y.toBigDecimalOrNull()
        // Values that parse as decimals compare as numbers and all others as text, not by column
        // type as PostgreSQL does.
        return if (a != null && b != null) a.compareTo(b) else x.compareTo(y)
    }

    // ---- Storage ----

    private suspend fun ApplicationCall.upload() {
        val key = parameters.getAll("path")!!.joinToString("/")
        val bytes = receiveChannel().toByteArray()
        val refused = synchronized(lock) {
            when {
                currentUser() == null -> HttpStatusCode.Forbidden
                key in objects && request.header("x-upsert") != "true" -> HttpStatusCode.Conflict
                else -> null.also { objects[key] = bytes }
            }
        }
        if (refused == HttpStatusCode.Forbidden) return storageError(refused, refused, "new row violates row-level security policy")
        if (refused != null) return storageError(HttpStatusCode.BadRequest, refused, "The resource already exists")
        respondJson(buildJsonObject { put("Id", UUID.randomUUID().toString()); put("Key", key) })
    }

    private suspend fun ApplicationCall.download() {
        val key = parameters.getAll("path")!!.joinToString("/")
        val bytes = synchronized(lock) { if (currentUser() == null) null else objects[key] }
            ?: return storageError(HttpStatusCode.NotFound, HttpStatusCode.NotFound, "Object not found")
        respondBytes(bytes, ContentType.Application.OctetStream)
    }

    private suspend fun ApplicationCall.storageError(http: HttpStatusCode, status: HttpStatusCode, message: String) =
        respondJson(buildJsonObject {
            put("statusCode", status.value.toString()); put("error", status.description); put("message", message)
        }, http)

    // ---- Realtime ----

    private suspend fun DefaultWebSocketServerSession.realtime() {
        synchronized(lock) { sockets[this] = mutableListOf() }
        try {
            for (frame in incoming) {
                if (frame !is Frame.Text) continue
                val message = Json.parseToJsonElement(frame.readText()).jsonObject
                val topic = message.string("topic")!!
                val ref = message["ref"] ?: JsonNull
                when (message.string("event")) {
                    "heartbeat" -> reply(topic, ref, JsonObject(emptyMap()))
                    "phx_join" -> {
                        val requested = message["payload"]?.jsonObject?.get("config")?.jsonObject
                            ?.get("postgres_changes")?.jsonArray.orEmpty().map { it.jsonObject }
                        val changes = synchronized(lock) {
                            requested.map { JsonObject(it + ("id" to JsonPrimitive(++lastChangeId))) }
                                .also { sockets[this]?.add(Channel(topic, it)) }
                        }
                        reply(topic, ref, buildJsonObject { put("postgres_changes", JsonArray(changes)) })
                    }
                    "phx_leave" -> {
                        synchronized(lock) { sockets[this]?.removeAll { it.topic == topic } }
                        reply(topic, ref, JsonObject(emptyMap()))
                        sendMessage(topic, "phx_close", JsonObject(emptyMap()), JsonNull)
                    }
                }
            }
        } finally {
            synchronized(lock) { sockets.remove(this) }
        }
    }

    private suspend fun DefaultWebSocketServerSession.reply(topic: String, ref: JsonElement, response: JsonObject) =
        sendMessage(topic, "phx_reply", buildJsonObject { put("status", "ok"); put("response", response) }, ref)

    private suspend fun DefaultWebSocketServerSession.sendMessage(topic: String, event: String, payload: JsonObject, ref: JsonElement) {
        val text = buildJsonObject { put("topic", topic); put("event", event); put("payload", payload); put("ref", ref) }
        outgoing.send(Frame.Text(text.toString()))
    }

    /** Sends an INSERT postgres_changes event to every joined channel whose config matches the row. */
    private suspend fun notifyInsert(table: String, row: JsonObject) {
        val targets = synchronized(lock) {
            sockets.flatMap { (socket, channels) ->
                channels.mapNotNull { channel ->
                    val ids = channel.changes.filter { change ->
                        change.string("table") == table && change.string("event") in listOf("INSERT", "*") &&
                            change.string("filter")?.let { f ->
                                val (column, condition) = f.split("=", limit = 2)
                                matches(row[column], condition.substringBefore("."), condition.substringAfter("."))
                            } ?: true
                    }.map { it["id"]!! }
                    if (ids.isEmpty()) null else Triple(socket, channel.topic, ids)
                }
            }
        }
        for ((socket, topic, ids) in targets) {
            val data = buildJsonObject {
                put("schema", "public"); put("table", table); put("commit_timestamp", now()); put("type", "INSERT")
                put("record", row); put("errors", JsonNull)
                // Types are guessed from the JSON: non-string primitives become int8 and all else
                // text, where Realtime reports each column's real Postgres type.
                put("columns", buildJsonArray {
                    row.forEach { (name, value) ->
                        add(buildJsonObject { put("name", name); put("type", if (value is JsonPrimitive && !value.isString) "int8" else "text") })
                    }
                })
            }
            // A socket closing meanwhile loses its event; the insert itself has happened.
            runCatching { socket.sendMessage(topic, "postgres_changes", buildJsonObject { put("ids", JsonArray(ids)); put("data", data) }, JsonNull) }
        }
    }

    // ---- helpers ----

    private suspend fun ApplicationCall.respondJson(json: JsonElement, status: HttpStatusCode = HttpStatusCode.OK) =
        respondText(json.toString(), ContentType.Application.Json, status)

    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun now() = Instant.now().toString()

    companion object {
        /** The project key the app sends as apikey; a JWT for the anon role, as Supabase issues. */
        const val ANON_KEY = "eyJhbGciOiJIUzI1NiIsInR5cCI6IkpXVCJ9.eyJyb2xlIjoiYW5vbiIsImV4cCI6NDEwMjQ0NDgwMH0=.c3RhbmQtaW4="

        // select and columns are dropped, so every column comes back whatever the request names,
        // unlike PostgREST, which returns only the selected ones.
        private val RESERVED = setOf("select", "order", "limit", "on_conflict", "columns")

        private var shared: SupabaseStub? = null

        /**
         * The one stand-in of this class loader, started on [port] by the first caller; tests share
         * it because SupabaseProvider keeps the first URL it is given.
         */
        @Synchronized
        fun shared(port: Int): SupabaseStub = shared ?: SupabaseStub(port).start().also { shared = it }

        /** Starts the stand-in alone: `SupabaseStub [port]` (54321 by default, as in res/values). */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = SupabaseStub(args.firstOrNull()?.toInt() ?: 54321).start()
            println("Supabase stand-in on ${stub.url}")
            Thread.currentThread().join()
        }
    }
}
