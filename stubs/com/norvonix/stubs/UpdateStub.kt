// Stand-in for the update endpoint. GET /update answers the ApiResponse JSON that UpdateChecker
// reads ({"code":0,"message":"ok","data":<UpdateInfo>}), built from a release description file
// read on every request: {"version","release_date","changelog","min_version","is_mandatory","apk"},
// where "apk" names an APK file beside the description. GET /apk/<name> serves that file, and the
// answer's download_url points there. Without a description the answer is code 404 with no data.
package com.norvonix.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class UpdateStub(private val release: File, port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        StubHttp.route(server, "/update") { ex ->
            if (!release.isFile) return@route StubHttp.reply(ex, 200, """{"code":404,"message":"no release","data":null}""")
            val description = Json.parseToJsonElement(release.readText()).jsonObject
            val data = JsonObject(description - "apk" + ("download_url" to JsonPrimitive("$url/apk/${description["apk"]!!.jsonPrimitive.content}")))
            StubHttp.reply(ex, 200, buildJsonObject { put("code", 0); put("message", "ok"); put("data", data) })
        }
        StubHttp.route(server, "/apk/") { ex ->
            val apk = File(release.parentFile, ex.requestURI.path.removePrefix("/apk/"))
            if (apk.parentFile != release.parentFile || !apk.isFile) return@route StubHttp.reply(ex, 404, "no such file")
            StubHttp.reply(ex, 200, apk.readBytes())
        }
        StubHttp.start(server)
    }

    override fun close() = server.stop(0)
}
