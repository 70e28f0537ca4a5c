package response.cache

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/** Watches whether the device has a working network connection. */
interface NetworkObserver {

    fun isConnected(): Boolean

    fun shutdown()

    fun interface NetworkObserverListener {
        fun onConnectivityChanged(isConnected: Boolean)
    }
}

/** Used when network watching is off (or not possible): always connected, nothing to release. */
class NoOpNetworkObserver : NetworkObserver {
    override fun isConnected(): Boolean = true

    override fun shutdown() {}
}

object NetworkObserverFactory {

    /**
     * A ConnectivityManager-backed observer telling [listener] about every change; without the
     * ConnectivityManager (or when the callback can't be registered) a [NoOpNetworkObserver].
     */
    fun new(context: Context, listener: NetworkObserver.NetworkObserverListener, logger: Any?): NetworkObserver {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
            ?: return NoOpNetworkObserver()
        return try {
            ConnectivityNetworkObserver(connectivityManager, listener)
        } catch (e: Exception) {
            NoOpNetworkObserver()
        }
    }
}

private class ConnectivityNetworkObserver(
    private val connectivityManager: ConnectivityManager,
    private val listener: NetworkObserver.NetworkObserverListener,
) : NetworkObserver {

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = onConnectivityChange(network, true)
        override fun onLost(network: Network) = onConnectivityChange(network, false)
    }

    init {
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    override fun isConnected(): Boolean = connectivityManager.allNetworks.any { it.isOnline() }

    override fun shutdown() {
        connectivityManager.unregisterNetworkCallback(callback)
    }

    private fun onConnectivityChange(network: Network, isOnline: Boolean) {
        // The changed network counts with its new state, the others with their current one.
        val isAnyOnline = connectivityManager.allNetworks.any {
            if (it == network) isOnline else it.isOnline()
        }
        listener.onConnectivityChanged(isAnyOnline)
    }

    private fun Network.isOnline(): Boolean {
        val capabilities = connectivityManager.getNetworkCapabilities(this)
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
