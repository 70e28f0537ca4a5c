/*
 * Two independent Wi-Fi checks: whether the active network runs over Wi-Fi, and whether the Wi-Fi
 * radio is switched on, connected or not.
 */
package app.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager

object NetworkStatus {
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // With no active network or no capabilities, the safe call gives null and the result is
        // false.
        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
    }

    fun isWifiEnabled(context: Context): Boolean {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Only the fully enabled state counts, so a radio still switching on reports false.
        return wifiManager.wifiState == WifiManager.WIFI_STATE_ENABLED
    }

}
