// Stand-in for an ADY (JTerminal) PAX card terminal on the shop's LAN (tests only): an HTTPS server on 127.0.0.1
// (a self-signed certificate made with the JDK's keytool at start) answering POST /JTerminal JSON messages:
// Get_TPE_Params (its serial number), Perform_Transaction (a sale: approved for the amount asked, the POS's
// transaction id echoed), Is_POS_Trans_Completed (the sales it approved). Keeps the message types and sale amounts.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class AdyTerminalStandIn(private val sn: String) : AutoCloseable {
    private val server = MockWebServer()
    val port: Int get() = server.port
    val messages = CopyOnWriteArrayList<String>()
    /** The approved sales: the POS's transaction id to the amount (minor units). */
    val sales = LinkedHashMap<String, Long>()

    init {
        server.useHttps(sslContext().socketFactory, false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                val type = body.get("MessageType").asString
                messages += type
                val details = body.get("details")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
                val answer: Any = when (type) {
                    "Get_TPE_Params" -> mapOf("TerminalId" to "T-$sn", "SerialNumber" to sn, "AppName" to "JTerminal", "AppVersion" to "1.0")
                    "Perform_Transaction" -> {
                        val id = details.get("TransPOSId").asString
                        synchronized(sales) { sales[id] = details.get("TransAmount").asLong }
                        mapOf("ResultCode" to 0, "ResultMsg" to "Approved", "TransPOSId" to id, "TransTPEID" to "TPE${sales.size}")
                    }
                    "Is_POS_Trans_Completed" -> mapOf("Transactions" to details.getAsJsonArray("POSTransId").map {
                        mapOf("TransPOSId" to it.asString, "IsCompleted" to (it.asString in sales))
                    })
                    else -> mapOf("ResultCode" to 1, "ResultMsg" to "unsupported $type")
                }
                val out = mapOf("MessageID" to body.get("MessageID").asString, "MessageType" to type, "details" to answer)
                return MockResponse().setHeader("Content-Type", "application/json").setBody(Gson().toJson(out))
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /** A TLS context with a fresh self-signed key for 127.0.0.1 (the app's client trusts any certificate). */
    private fun sslContext(): SSLContext {
        val file = File.createTempFile("ady", ".p12").apply { delete(); deleteOnExit() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val p = ProcessBuilder(keytool, "-genkeypair", "-alias", "ady", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", file.path, "-storepass", "standin", "-keypass", "standin")
            .redirectErrorStream(true).start()
        p.inputStream.readBytes()
        check(p.waitFor() == 0) { "keytool failed" }
        val store = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, "standin".toCharArray()) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "standin".toCharArray()) }
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }

    override fun close() = server.shutdown()
}
