package ping

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

/**
 * A site's "ping": the time to open a TCP connection to its web port (443 for https and bare
 * host names, 80 for http, or the port in the url), averaged over the tries that connect.
 * No try connects: the site is not reached and latency() is 0.
 */
class PingNet private constructor(val host: String, val count: Int, val received: Int, private val totalMs: Float) {

    /** Mean connect time in milliseconds, 0 when not reached. */
    fun latency(): Float = if (received == 0) 0f else totalMs / received

    fun isReached(): Boolean = received > 0

    override fun toString(): String {
        return if (isReached()) "$host ${latency()} ms ($received/$count)" else "$host not reached (0/$count)"
    }

    companion object {
        /** Connect timeout of one try, in milliseconds. */
        var timeoutMs = 2000

        /** Name lookup used before the tries (the system resolver). */
        var resolver: (String) -> InetAddress = { InetAddress.getByName(it) }

        @JvmStatic
        fun ping(url: String, count: Int): PingNet {
            val uri = try {
                URI(if (url.contains("://")) url else "https://$url")
            } catch (e: Exception) {
                return PingNet(url, count, 0, 0f)
            }
            val host = uri.host ?: return PingNet(url, count, 0, 0f)
            val port = if (uri.port > 0) uri.port else if (uri.scheme == "http") 80 else 443
            val address = try {
                resolver(host)
            } catch (e: IOException) {
                return PingNet(host, count, 0, 0f)
            }
            var received = 0
            var total = 0f
            repeat(count) {
                try {
                    Socket().use { socket ->
                        val start = System.nanoTime()
                        socket.connect(InetSocketAddress(address, port), timeoutMs)
                        total += (System.nanoTime() - start) / 1_000_000f
                        received++
                    }
                } catch (e: IOException) {
                }
            }
            return PingNet(host, count, received, total)
        }
    }
}
