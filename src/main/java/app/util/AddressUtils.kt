package app.util

/**
 * Printer addresses: a LAN printer's sn is an IPv4 address, other printers use MAC addresses or
 * USB ids.
 */
object AddressUtils {
    private val ipv4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

    fun isValid(address: String): Boolean = ipv4.matches(address)
}
