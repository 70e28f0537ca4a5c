// Stand-in for the Star Micronics StarXpand SDK's device discovery (StarDeviceDiscoveryManager; here
// printersearch.PrinterSearch; the SDK is not served). It probes one /24 (the setting
// channel.TspChannelFactory.lanSubnet(), else the device's own IPv4 network) for hosts accepting the
// LAN printer port and reports each as a Star LAN printer whose serial number is its IP.
package printersearch

import channel.TspChannelFactory
import com.blankj.utilcode.util.Utils
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import star.StarPrinterSession

object PrinterSearch {

    interface Listener {
        fun onSearchStart()
        fun onPrinterFound(printer: StarPrinterSession)
    }

    /** Blocks until every address was probed (at most about ten seconds). */
    fun search(listener: Listener) {
        listener.onSearchStart()
        val prefix = TspChannelFactory.lanSubnet() ?: NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address }?.hostAddress?.substringBeforeLast('.')
            ?: return
        val port = TspChannelFactory.lanPort()
        val pool = Executors.newFixedThreadPool(32)
        for (host in 1..254) {
            pool.execute {
                val ip = "$prefix.$host"
                try {
                    Socket().use { it.connect(InetSocketAddress(ip, port), 300) }
                    listener.onPrinterFound(StarPrinterSession(StarConnectionSettings(InterfaceType.Lan, ip), Utils.getApp()))
                } catch (_: Exception) {
                }
            }
        }
        pool.shutdown()
        pool.awaitTermination(10, TimeUnit.SECONDS)
    }
}
