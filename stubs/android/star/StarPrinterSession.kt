// Stand-in for the Star Micronics StarXpand SDK's StarPrinter (here star.StarPrinterSession; the SDK
// is not served). A LAN printer is reached over TCP (its identifier is the IP, the port is
// channel.TspChannelFactory.lanPort()) and takes the print data as bytes; USB and Bluetooth Star
// printers can't be reached and fail to connect.
package star

import android.content.Context
import channel.TspChannelFactory
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarIO10Exception
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class StarPrinterSession(val settings: StarConnectionSettings, val context: Context) {

    /** What the printer reports about itself; the stand-in knows only its identifier. */
    class DeviceInfo(val serialNumber: String)

    val deviceInfo = DeviceInfo(settings.identifier)

    /** The printer's state as the session sees it. */
    class Status(private val connected: Boolean) {
        fun isDisconnected(): Boolean = !connected
    }

    @Volatile
    private var socket: Socket? = null

    private fun <T> run(block: () -> T): Deferred<T> {
        val deferred = CompletableDeferred<T>()
        try {
            deferred.complete(block())
        } catch (e: Exception) {
            deferred.completeExceptionally(e)
        }
        return deferred
    }

    fun connect(): Deferred<Unit> = run {
        if (settings.interfaceType != InterfaceType.Lan) {
            throw StarIO10Exception("${settings.interfaceType} printers are not available")
        }
        if (socket?.isConnected != true || socket?.isClosed == true) {
            val newSocket = Socket()
            try {
                newSocket.connect(InetSocketAddress(settings.identifier, TspChannelFactory.lanPort()), 3000)
            } catch (e: Exception) {
                throw StarIO10Exception("Connect to ${settings.identifier} failed: $e")
            }
            socket = newSocket
        }
    }

    fun checkStatus(): Deferred<Status> = run {
        Status(socket?.let { it.isConnected && !it.isClosed } == true)
    }

    fun print(data: ByteArray): Deferred<Unit> = run {
        val out = socket?.takeIf { it.isConnected && !it.isClosed }?.getOutputStream()
            ?: throw StarIO10Exception("Printer ${settings.identifier} is not connected")
        out.write(data)
        out.flush()
    }

    fun release(): Deferred<Unit> = run {
        try {
            socket?.close()
        } catch (_: Exception) {
        }
        socket = null
    }
}
