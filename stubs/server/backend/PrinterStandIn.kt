// Printer stand-in for tests: a LAN printer's raw TCP port (as port 9100 of an ESC/POS or TSPL printer) on
// 127.0.0.1, port chosen at run time. It accepts any number of connections and keeps every byte it receives,
// in the order received; it answers nothing. stop() closes it (a printer that is off).
package backend

import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

class PrinterStandIn {
    private val received = ByteArrayOutputStream()
    private var server: ServerSocket? = null

    /** Opens the port (the same one again after [stop] when [port] is given) and returns it. */
    fun start(port: Int = 0): Int {
        val socket = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")).also { server = it }
        thread(isDaemon = true, name = "printer-stand-in") {
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) {
                    client.use { c ->
                        val buffer = ByteArray(4096)
                        while (true) {
                            val n = runCatching { c.getInputStream().read(buffer) }.getOrDefault(-1)
                            if (n < 0) break
                            synchronized(received) { received.write(buffer, 0, n) }
                        }
                    }
                }
            }
        }
        return socket.localPort
    }

    val port: Int get() = server!!.localPort

    /** Every byte received so far. */
    fun bytes(): ByteArray = synchronized(received) { received.toByteArray() }

    /** The bytes received so far read as Latin-1 text (printable parts of ESC/POS or TSPL). */
    fun text(): String = String(bytes(), Charsets.ISO_8859_1)

    fun clear() = synchronized(received) { received.reset() }

    fun stop() { server?.close() }
}
