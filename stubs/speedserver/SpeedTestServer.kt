/*
 * Stand-in for the speed-test server the app measures against (no such server can be had here):
 * a small HTTP server on 127.0.0.1 that answers the ping, sends a requested number of bytes and
 * takes an upload. MeasureSpeedViewModel talks to it at the address kept under
 * MeasureSpeedViewModel.KEY_SERVER (default: the string speed_server, http://127.0.0.1:8080).
 *   GET  /ping              -> "pong"
 *   GET  /download?bytes=N  -> N bytes
 *   POST /upload            -> reads the whole body, answers with its length
 * Start it on its own (see README): java -cp target/classes:<kotlin-stdlib.jar> speedserver.SpeedTestServerKt [port]
 */
package speedserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.random.Random

class SpeedTestServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val block = Random.nextBytes(64 * 1024)

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"

    init {
        server.executor = executor
        server.createContext("/ping") { reply(it, "pong".toByteArray()) }
        server.createContext("/download") { ex ->
            var left = ex.requestURI.query.orEmpty().split("&")
                .firstOrNull { it.startsWith("bytes=") }?.substringAfter("=")?.toLongOrNull() ?: 0L
            ex.sendResponseHeaders(200, if (left > 0) left else -1)
            ex.responseBody.use { out ->
                while (left > 0) {
                    val n = minOf(left, block.size.toLong()).toInt()
                    out.write(block, 0, n)
                    left -= n
                }
            }
        }
        server.createContext("/upload") { ex ->
            var total = 0L
            val buf = ByteArray(64 * 1024)
            ex.requestBody.use { input ->
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    total += n
                }
            }
            reply(ex, total.toString().toByteArray())
        }
    }

    private fun reply(ex: HttpExchange, body: ByteArray) {
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    fun start(): SpeedTestServer = apply { server.start() }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }
}

fun main(args: Array<String>) {
    val server = SpeedTestServer(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
    println("speed test stub listening on ${server.url}")
}
