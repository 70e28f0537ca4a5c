package com.fensaren.data.shop.model

/** Brand of a payment terminal paired with this device. */
enum class TerminalBrandInfo {
    PAX,
    ADY_PAX,
}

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
)
