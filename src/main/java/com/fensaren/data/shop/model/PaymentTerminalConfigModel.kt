package com.fensaren.data.shop.model

/**
 * Brand of a payment terminal paired with this device: the name shown, the port its payment app
 * listens on over the LAN, and its place in the brand list.
 */
enum class TerminalBrandInfo(val brandName: String, val defaultPort: String?, val sort: Int) {
    PAX("PAX", "10009", 0),
    ADY_PAX("ADY", "10009", 1),
}

/** The brands the add-terminal screen offers, in the order shown. */
val terminalBrandInfoList: List<TerminalBrandInfo> = TerminalBrandInfo.entries.sortedBy { it.sort }

/**
 * The payment terminal this device uses: its brand and how it is reached (LAN ip:port, or a
 * backend-driven device id), as saved on the device.
 */
data class PaymentTerminalConfigModel(
    val name: String = "",
    val brandInfo: TerminalBrandInfo? = null,
    val deviceBrand: TerminalBrandInfo? = null,
    val connectType: String = "",
    val connectMethod: String? = null,
    val ip: String = "",
    val port: String = "",
    val sn: String? = null,
    val terminalId: String? = null,
    val method: String? = null,
    val description: String? = null,
    val model: String? = null,
    val appName: String? = null,
    val dashboardMerchantCode: String? = null,
    val isNewDevice: Boolean = false,
    val isCloudDevice: Boolean = false,
    /**
     * For a PAX terminal: whether its pairing was uploaded to the backend (false/null: not yet). The
     * add-terminal page marks an uploaded pairing with isNewDevice = true, so that is the default.
     */
    val isPaxUpload: Boolean? = isNewDevice,
    /** Brand name of configs saved by older versions; such configs are PAX terminals. */
    val brand: String? = null,
) {
    /** A terminal the backend has paired with the shop, whose address may be missing. */
    constructor(
        connectType: String,
        deviceBrand: TerminalBrandInfo?,
        connectMethod: String?,
        ip: String?,
        port: String?,
        terminalId: String?,
        isCloudDevice: Boolean,
    ) : this(
        connectType = connectType,
        deviceBrand = deviceBrand,
        connectMethod = connectMethod,
        ip = ip.orEmpty(),
        port = port.orEmpty(),
        terminalId = terminalId,
        isCloudDevice = isCloudDevice,
    )
}
