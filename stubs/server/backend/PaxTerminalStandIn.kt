// Stand-in for a PAX card terminal in semi-integrated mode on the shop's LAN (tests only): listens on
// 127.0.0.1, answers each JSON-line request with one JSON line (INIT: its serial, model and app), and
// keeps the commands it received.
package backend

import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class PaxTerminalStandIn(private val sn: String, private val model: String) : AutoCloseable {
    private val server = ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))
    val port: Int get() = server.localPort
    val commands = CopyOnWriteArrayList<String>()

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                socket.use {
                    val line = it.getInputStream().bufferedReader().readLine() ?: return@use
                    commands += JsonParser.parseString(line).asJsonObject.get("command").asString
                    val answer = """{"result_code":"000000","sn":"$sn","model":"$model","app_name":"BroadPOS","app_version":"1.0"}"""
                    it.getOutputStream().write((answer + "\n").toByteArray())
                    it.getOutputStream().flush()
                }
            }
        }
    }

    override fun close() = server.close()
}
