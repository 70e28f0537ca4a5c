/*
 * Scans the local IPv4 /24 subnet for hosts that accept TCP connections on port 9100.
 * startDiscovery derives the subnet prefix from the active Wi-Fi or Ethernet network and probes
 * hosts 1 to 254 concurrently, with at most 50 probes at once. It calls onFound for each
 * responding host. The class-owned IO scope runs the scan, and stop cancels it for good.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import com.blankj.utilcode.util.Utils
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Semaphore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LanPrinterDiscovery {

    /**
     * SupervisorJob keeps one failing child from cancelling the others. Once stop cancels this
     * scope, later launches in it never run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * This is set only after every probe has completed. It stays false if the scan was never
     * launched, was stopped, or found no subnet prefix, and it is never reset.
     */
    var discoveryFinished = false
        private set

    fun stop() {
        scope.cancel()
    }

    /*** 异步检测端口是否开放 */
    private suspend fun checkPort(ip: String, port: Int): Boolean = withContext(Dispatchers.IO) {
        // Any failure, including refusal or the 200 ms timeout, counts as closed.
        try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(ip, port), 200) // 200ms 超时
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /*** 获取当前连接的WiFi局域网网段前缀 例如 192.168.1. */
    private fun getLocalIpPrefix(context: Context): String? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // On Q and above, only the active network is used, and only when it is Wi-Fi or Ethernet.
        // Its first IPv4 link address supplies the prefix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val network: Network = cm.activeNetwork ?: return null
            val nc = cm.getNetworkCapabilities(network) ?: return null
            val lp = cm.getLinkProperties(network) ?: return null

            // 仅 Wi-Fi 或 以太网
            val onWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            val onEthernet = nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            if (!onWifi && !onEthernet) return null

            // 取 IPv4 地址
            lp.linkAddresses
                .mapNotNull { it.address as? Inet4Address }
                .firstOrNull()
                ?.let { addr ->
                    val ip = addr.hostAddress
                    return ip?.substringBeforeLast('.') + "."
                }
        } else {
            // 兼容旧系统的写法（Wi-Fi）
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // This int holds the octets low byte first. For example, 0x1701A8C0 yields
            // "192.168.1.". A value of 0 means no address, so null is returned.
            val ipInt = wm.connectionInfo.ipAddress
            if (ipInt == 0) return null
            val ip = "${(ipInt and 0xFF)}.${(ipInt shr 8 and 0xFF)}.${(ipInt shr 16 and 0xFF)}."
            return ip
        }
        return null
    }

    /** 异步方式遍历网段并检测端口，找到后回调 */
    fun startDiscovery(onFound: ((String) -> Unit)?) {
        val context = Utils.getApp()

        val subnet = getLocalIpPrefix(context) ?: return

        scope.launch {
            val PORTS = listOf(9100)

            // This is a blocking java.util.concurrent semaphore, so waiting probes hold IO threads
            // rather than suspending.
            val semaphore = Semaphore(50) // 限制并发
            val start = System.currentTimeMillis()
            val jobs = mutableListOf<kotlinx.coroutines.Deferred<Unit>>()
            for (i in 1..254) {
                val host = subnet + i
                for (port in PORTS) {
                    val job = async {
                        try {
                            semaphore.acquire()
                            if (checkPort(host, port)) {
                                // This runs on an IO thread and may be called concurrently from
                                // several probes.
                                onFound?.invoke(host) // 回调找到的打印机
                            }
                        } finally {
                            semaphore.release()
                        }
                    }
                    jobs.add(job)
                }
            }
            jobs.awaitAll()
            val duration = System.currentTimeMillis() - start
            discoveryFinished = true
        }
    }
}
