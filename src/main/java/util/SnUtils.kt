package util

import app.util.AddressUtils

/** Whether a printer sn is a network (LAN, IPv4) address (AddressUtils). */
object SnUtils {
    fun isNetworkSn(sn: String): Boolean = AddressUtils.isValid(sn)
}
