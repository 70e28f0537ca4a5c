/*
 * Opens checkout screens through ArouterNavigator route paths. Each method builds one route,
 * attaches its arguments as typed extras under fixed key names, and navigates at once. The methods
 * share no state and need no call order.
 */
package app.order.cache

import app.router.ArouterNavigator

object CheckoutNavigator {
    /**
     * Because isBackAfterCheckout defaults to false, callers that omit it still send an explicit
     * false extra rather than leaving it out.
     */
    fun openCheckout(orderId: String, isSeatOrder: Boolean, isBackAfterCheckout: Boolean = false) {
        ArouterNavigator.instance.build("/module_checkout/checkout_page")
            .withString("orderId", orderId)
            .withBoolean("isSeatOrder", isSeatOrder)
            .withBoolean("isBackAfterCheckout", isBackAfterCheckout)
            .navigation()
    }

    /**
     * preCheckoutRecordId defaults to an empty string, so the "pre_checkout_record_id" extra is
     * put on every call.
     */
    fun openCommonScan(scanType: String, preCheckoutRecordId: String = "") {
        ArouterNavigator.instance.build("/module_checkout/common_scan_page")
            .withString("scan_type", scanType)
            .withString("pre_checkout_record_id", preCheckoutRecordId)
            .navigation()
    }

    fun openOnlinePay(payType: String, orderId: String, payablePrice: Long, preCheckoutRecordId: String, checkoutRecordId: String) {
        ArouterNavigator.instance.build("/module_checkout/online_pay")
            .withString("payType", payType)
            .withString("orderId", orderId)
            .withLong("payablePrice", payablePrice)
            .withString("preCheckoutRecordId", preCheckoutRecordId)
            .withString("checkoutRecordId", checkoutRecordId)
            .navigation()
    }

    fun openScanPage(channelName: String, payablePrice: Long, channelLogoUrl: String) {
        // channelLogoUrl is stored under the key "channel_logo", not a key named after the
        // parameter.
        ArouterNavigator.instance.build("/module_checkout/scan_page")
            .withString("channel_name", channelName)
            .withString("channel_logo", channelLogoUrl)
            .withLong("payable_price", payablePrice)
            .navigation()
    }
}
