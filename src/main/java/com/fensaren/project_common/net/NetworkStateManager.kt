package com.fensaren.project_common.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Reports the device's default network coming and going while monitoring runs
 * (startMonitoring … stopMonitoring).
 */
class NetworkStateManager(context: Context) {

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private var callback: ConnectivityManager.NetworkCallback? = null

    fun startMonitoring(context: Context, onAvailable: () -> Unit, onLost: () -> Unit) {
        stopMonitoring(context)
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                onAvailable()
            }

            override fun onLost(network: Network) {
                onLost()
            }
        }
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        callback = networkCallback
    }

    fun stopMonitoring(context: Context) {
        callback?.let { connectivityManager.unregisterNetworkCallback(it) }
        callback = null
    }
}
