// Stand-in for Star Micronics StarXpand SDK (com.starmicronics:stario10, not served) classes the tree
// names: interface types, connection settings, emulations, models and the SDK's exception/message
// types (the SDK's obfuscated members a()/b() are kept as the tree calls them).
package com.starmicronics.stario10

enum class InterfaceType {
    Lan,
    Bluetooth,
    BluetoothLE,
    Usb,
    Unknown,
}

/** identifier: IP address (Lan), MAC address (Bluetooth) or USB serial. */
class StarConnectionSettings(val interfaceType: InterfaceType, val identifier: String) {
    /** Whether the connection goes over Bluetooth LE. */
    fun a(): Boolean = interfaceType == InterfaceType.BluetoothLE
}

enum class StarPrinterEmulation {
    EscPos,
    EscPosMobile,
    StarDot,
    StarLine,
    StarGraphic,
    StarPRNT,
    Unknown,
}

enum class StarPrinterModel {
    TSP650II,
    TSP700II,
    TSP800II,
    TSP100IIIW,
    TSP100IIILAN,
    TSP100IIIBI,
    TSP100IIIU,
    TSP100IV,
    TSP100IV_SK,
    mPOP,
    mC_Print2,
    mC_Print3,
    SM_S210i,
    SM_S230i,
    SM_T300,
    SM_T300i,
    SM_T400i,
    SM_L200,
    SM_L300,
    BSC10,
    TSP043,
    SK1_211_221_V211,
    SK1_311_321_V311,
    SP700,
    TUP500,
    Unknown,
}

open class StarIO10Exception(message: String) : Exception(message)

class StarIO10UnknownException(message: String) : StarIO10Exception(message)

class StarIO10ErrorMessage {
    object a {
        fun a(): String = "Unknown error."
    }
}
