package app.common.util

import java.net.InetAddress

/**
 * The address the caller ID listener binds its UDP port to: the setting (system property)
 * orderpin.callerid.bind, 127.0.0.1 when unset (runs and tests); "0.0.0.0" takes a caller ID
 * device's broadcasts from the shop's network.
 */
object CallerIdListenAddress {
    const val PROPERTY = "orderpin.callerid.bind"

    fun get(): InetAddress = InetAddress.getByName(System.getProperty(PROPERTY) ?: "127.0.0.1")
}
