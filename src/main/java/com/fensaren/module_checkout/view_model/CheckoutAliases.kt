package com.fensaren.module_checkout.view_model

import app.common.util.MoneyFormatter
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.PaymentSelectModel

/*
 * Accessors under the names the checkout view model's files call them by.
 */

fun PaymentSelectModel.getEnum(): String = enum

fun PaymentModel.getEnum(): String = enum

/** The order sells gift cards. */
fun OrderDetailModel.is_gift_card(): Boolean = is_gift_card == true

/** The order is paid in cash on delivery. */
fun OrderDetailModel.is_cod(): Boolean = payment?.platform == "cod" || payment?.platform == "cash_on_delivery"

/** Decimal places the cash rounding works on (0: amounts are whole units, nothing to round). */
fun MoneyFormatter.getRoundDownPlaces(): Int = decimalPlaces

/** Writes an "Exception" (or other [type]) log entry of the checkout, uploaded like any log. */
fun app.log.LogUtils.Companion.deleteLogs(type: String, params: Map<String, Any?>) = writeLog(type, params)

/** The balance pay method of the member of [vm] (null when balance can't be used). */
fun createBalancePayment(vm: BillViewModel, dualPayment: com.fensaren.data.shop.model.PaymentConfigurationModel?) =
    vm.createBalancePayment(dualPayment)

/** The bar tab settings of the current shop (read from the backend, cached by the repository). */
suspend fun com.fensaren.data.bar_tab.repository.BarTabRepository.getBarTabSettingFromLocal() =
    getBarTabSetting(app.common.util.ShopUtil.getCurrentShopItem()?.shop_id.orEmpty()).getOrNull()

/** Sets the LAN terminal's address and this device's id as its POS id. */
fun app.pax.pay.AdyPaxSiPayManager.setConnectionParams(ip: String?, port: String?, posId: String?) =
    setConnectionParams(host = ip, port = port, posId = posId)

/** The money factor of the shop's currency as a decimal (100 for two decimals). */
val MoneyFormatter.moneyFactorBigDecimal: java.math.BigDecimal
    get() = moneyFactorBigDecimal()
