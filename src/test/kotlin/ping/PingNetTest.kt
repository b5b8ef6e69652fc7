/*
 * Checks PingNet.ping against a loopback listener, where both tries are received with a positive
 * latency. It then pings the same port once it is closed, where nothing is reached and the latency
 * is 0.
 */
package ping

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

class PingNetTest {

    @Test
    fun listeningHostIsTimedAndClosedPortIsNotReached() {
        val server = ServerSocket(0, 50, InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)))
        val port = server.localPort
        // Two accepts cover the ping's count of 2. runCatching swallows the error that accept
        // throws once the server is closed.
        val acceptor = thread { repeat(2) { runCatching { server.accept().close() } } }
        val reached = PingNet.ping("http://127.0.0.1:$port/", 2)
        acceptor.join(2000)
        server.close()
        assertEquals(2, reached.received)
        assertTrue(reached.latency() > 0f)

        val closed = PingNet.ping("http://127.0.0.1:$port", 2)
        assertFalse(closed.isReached())
        assertEquals(0f, closed.latency())
        assertEquals("127.0.0.1 not reached (0/2)", closed.toString())
    }
}
