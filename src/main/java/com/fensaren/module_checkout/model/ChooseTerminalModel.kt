/*
 * Holds the default product id and whether the device list always shows.
 */
package com.fensaren.module_checkout.model

data class ChooseTerminalModel(
    val defaultProductId: String,
    val alwaysShowDeviceList: Boolean
)
