package nfc.navigation

import app.router.ArouterNavigator

object NfcScanNavigator {

    /** The navigator itself, for callers that reach it through an instance. */
    val instance: NfcScanNavigator get() = this

    fun openNfcScan(channelName: String) {
        // Passes channelName to the routed page under the "channel_name" key.
        ArouterNavigator.instance.build("/module_crm/nfc_scan_page")
            .withString("channel_name", channelName)
            .navigation()
    }
}
