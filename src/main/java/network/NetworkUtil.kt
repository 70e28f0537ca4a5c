package network

import app.util.AddressUtils

/** Address checks of the printer status service (AddressUtils). */
object NetworkUtil {
    /** True for an IPv4 address, i.e. a LAN printer's sn. */
    fun isIpAddress(address: String): Boolean = AddressUtils.isValid(address)
}
