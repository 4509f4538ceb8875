// Shared plumbing of the HTTP stand-ins in this folder (R2WorkerStub, UpdateStub, NotifyStub):
// routes on the JDK's HttpServer that answer a status and a body. Stands in for nothing itself.
package com.norvonix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.concurrent.Executors

internal object StubHttp {
    /** Serves [path] and everything below it with [handler]; a throw answers 500. */
    fun route(server: HttpServer, path: String, handler: (HttpExchange) -> Unit) {
        server.createContext(path) { ex ->
            try {
                handler(ex)
            } catch (e: Exception) {
                runCatching { reply(ex, 500, e.toString()) }
            } finally {
                ex.close()
            }
        }
    }

    fun start(server: HttpServer) {
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /** Sends [status] and [body] (a ByteArray as is, anything else as its text). */
    fun reply(ex: HttpExchange, status: Int, body: Any) {
        val bytes = if (body is ByteArray) body else body.toString().toByteArray()
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }
}
