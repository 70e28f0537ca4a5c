// Stand-in for a PAX card terminal in semi-integrated mode on the shop's LAN (tests only): listens on
// 127.0.0.1, answers each JSON-line request with one JSON line (INIT: its serial, model and app;
// DOCREDIT, a sale: approves the amount asked, with a transaction id; ADJUST, a tip adjust: approves the tip
// asked on the transaction named), and keeps the commands it received.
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
    /** The amounts (minor units) of the sales it approved. */
    val sales = CopyOnWriteArrayList<Long>()
    /** The tip adjusts it approved: transaction id to tip amount (minor units). */
    val adjusts = CopyOnWriteArrayList<Pair<String, Long>>()

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                socket.use {
                    val line = it.getInputStream().bufferedReader().readLine() ?: return@use
                    val request = JsonParser.parseString(line).asJsonObject
                    val command = request.get("command").asString
                    commands += command
                    val answer = if (command == "DOCREDIT") {
                        val amount = request.get("amount").asLong
                        sales += amount
                        """{"result_code":"000000","sn":"$sn","approved_amount":"$amount","trans_id":"T${sales.size}","auth_code":"A${sales.size}","card_type":"VISA"}"""
                    } else if (command == "ADJUST") {
                        val transId = request.get("trans_id").asString
                        val tip = request.get("tip_amount").asLong
                        adjusts += transId to tip
                        """{"result_code":"000000","sn":"$sn","trans_id":"$transId","tip_amount":"$tip"}"""
                    } else {
                        """{"result_code":"000000","sn":"$sn","model":"$model","app_name":"BroadPOS","app_version":"1.0"}"""
                    }
                    it.getOutputStream().write((answer + "\n").toByteArray())
                    it.getOutputStream().flush()
                }
            }
        }
    }

    override fun close() = server.close()
}
