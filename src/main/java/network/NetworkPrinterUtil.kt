package network

import app.util.AddressUtils

/** Whether a printer sn is a LAN printer's IPv4 address (AddressUtils). */
object NetworkPrinterUtil {
    fun isLanPrinter(sn: String): Boolean = AddressUtils.isValid(sn)
}
