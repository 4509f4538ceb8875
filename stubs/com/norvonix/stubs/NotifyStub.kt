// Stand-in for the notify endpoint that NotifyWorker pings after this device pushes a cloud event:
// POST /notify/<pairId> answers 200 and remembers the ping (the pairId, in arrival order).
package com.norvonix.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class NotifyStub(port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The pairIds pinged so far. */
    val pings = CopyOnWriteArrayList<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        StubHttp.route(server, "/notify/") { ex ->
            val pairId = ex.requestURI.path.removePrefix("/notify/")
            if (ex.requestMethod != "POST" || pairId.isEmpty()) return@route StubHttp.reply(ex, 404, "not found")
            pings.add(pairId)
            StubHttp.reply(ex, 200, """{"ok":true}""")
        }
        StubHttp.start(server)
    }

    override fun close() = server.stop(0)
}
