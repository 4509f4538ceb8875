// Stand-in for the R2 signing worker and its bucket. POST /sign ({"action":"PUT"|"GET","fileId",
// "pairId"}) and POST /sign/batch ({"action":"PUT","pairId","requests":[{"fileId"}]}), sent with
// "Authorization: Bearer <Supabase anon key>", answer presigned URLs on this server (an HMAC over
// method, object key and expiry); a presigned PUT stores the bytes under "<pairId>/<fileId>", a
// presigned GET returns them. A wrong key is refused with 401, a bad or expired signature with 403.
package com.norvonix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class R2WorkerStub(private val anonKey: String, port: Int = 0) : AutoCloseable {
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The bucket: object key "<pairId>/<fileId>" to the stored bytes. */
    val bucket = ConcurrentHashMap<String, ByteArray>()

    /** Requests served, as "POST /sign", "POST /sign/batch", "PUT <key>", "GET <key>". */
    val requests = CopyOnWriteArrayList<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        StubHttp.route(server, "/sign", ::sign)
        StubHttp.route(server, "/r2/", ::obj)
        StubHttp.start(server)
    }

    private fun sign(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return StubHttp.reply(ex, 405, "method not allowed")
        if (ex.requestHeaders.getFirst("Authorization") != "Bearer $anonKey") return StubHttp.reply(ex, 401, "unauthorized")
        requests.add("POST ${ex.requestURI.path}")
        val body = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
        val action = body["action"]?.jsonPrimitive?.content
        val pairId = body["pairId"]?.jsonPrimitive?.content
        if (action !in setOf("PUT", "GET") || pairId.isNullOrEmpty()) return StubHttp.reply(ex, 400, "bad request")
        val answer = if (ex.requestURI.path == "/sign/batch") {
            buildJsonObject {
                put("urls", buildJsonArray {
                    for (r in body["requests"]!!.jsonArray) {
                        val fileId = r.jsonObject["fileId"]!!.jsonPrimitive.content
                        add(buildJsonObject { put("fileId", fileId); put("url", presign(action!!, "$pairId/$fileId")) })
                    }
                })
            }
        } else {
            val fileId = body["fileId"]?.jsonPrimitive?.content ?: return StubHttp.reply(ex, 400, "fileId missing")
            buildJsonObject { put("url", presign(action!!, "$pairId/$fileId")) }
        }
        StubHttp.reply(ex, 200, answer.toString())
    }

    private fun presign(method: String, key: String): String {
        val expires = System.currentTimeMillis() / 1000 + 3600
        // These URLs point back at this server, with an X-Expires and X-Signature query signed by
        // a random key made per instance, and the bucket is only this in-memory map. R2's
        // S3-compatible presigned URLs instead carry AWS Signature Version 4 parameters.
        return "$url/r2/$key?X-Expires=$expires&X-Signature=${hmac("$method\n$key\n$expires")}"
    }

    private fun obj(ex: HttpExchange) {
        val key = ex.requestURI.path.removePrefix("/r2/")
        val query = ex.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val expires = query["X-Expires"]?.toLongOrNull() ?: 0
        if (query["X-Signature"] != hmac("${ex.requestMethod}\n$key\n$expires") || expires < System.currentTimeMillis() / 1000) {
            return StubHttp.reply(ex, 403, "signature refused")
        }
        requests.add("${ex.requestMethod} $key")
        when (ex.requestMethod) {
            "PUT" -> { bucket[key] = ex.requestBody.readBytes(); StubHttp.reply(ex, 200, "") }
            "GET" -> bucket[key]?.let { StubHttp.reply(ex, 200, it) } ?: StubHttp.reply(ex, 404, "no such object")
            else -> StubHttp.reply(ex, 405, "method not allowed")
        }
    }

    private fun hmac(text: String): String =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
            .doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }

    override fun close() = server.stop(0)
}
