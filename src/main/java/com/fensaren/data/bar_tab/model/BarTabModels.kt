package com.fensaren.data.bar_tab.model

import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*
 * The backend's bar tab models: open tabs (a customer's running order, optionally held by a card
 * pre-authorisation), the shop's bar tab setting, and the answers of creating a tab and of
 * pre-authorisation operations. Amounts in minor units.
 */

/** One bar tab of the list. */
data class BarTabListItemModel(
    var id: String? = null,
    /** The tab's name, usually the customer's. */
    var customer_name: String? = null,
    /** The tab's order; blank while nothing was ordered yet. */
    var order_id: String? = null,
    /** Sum of the tab's pre-authorised amounts. */
    var auth_amount: Long? = null,
    /** "open", "closed" … */
    var status: String? = null,
    var pre_auth_list: List<PreAuthListItemModel>? = null,
    var staff_id: String? = null,
    var staff_name: String? = null,
    var order_amount: Long? = null,
    var create_at: Long? = null,
) : Serializable

data class BarTabListModel(
    var items: List<BarTabListItemModel>? = null,
    var total: Int? = null,
) : Serializable

/** The shop's bar tab setting. */
data class BarTabSettingModel(
    var is_open: Boolean? = null,
    /** Whether a card is pre-authorised when a tab is opened. */
    var is_open_pre_auth: Boolean? = null,
    /** The channel that pre-authorises: blank = PAX terminal, "ipos_pays", "stripe", "sunbay". */
    var pre_auth_payment_method: String? = null,
    /** The amount pre-authorised when the cashier enters none. */
    var default_auth_amount: Long? = null,
) : Serializable

/** The answer to creating a tab. With [isAuthAsync] the pre-authorisation still runs on the terminal. */
data class CreateBarTabResp(
    @SerializedName("bar_tab_id")
    var barTabId: String? = null,
    @SerializedName("is_auth_async")
    var isAuthAsync: Boolean? = null,
    @SerializedName("payment_record_id")
    var paymentRecordId: String? = null,
) : Serializable

/** The answer to a pre-authorisation operation (auth / incremental / capture / void). */
data class BarTabPreAuthOperateResp(
    @SerializedName("is_operate_async")
    var isOperateAsync: Boolean? = null,
    @SerializedName("payment_record_id")
    var paymentRecordId: String? = null,
) : Serializable

/** Called as a function by some callers. */
fun BarTabPreAuthOperateResp.isOperateAsync(): Boolean = isOperateAsync == true

/** Whether the device still has pre-authorised bar tab transactions that were not captured. */
data class CheckDeviceHasUnCaptureBarTabTransaction(
    var is_exists: Boolean? = null,
) : Serializable

/** The excess-amount reminders already shown, kept per shop ("<item prefix><bar tab id>"). */
data class BarTabRemindCacheModel(
    var remindList: MutableList<String>? = mutableListOf(),
)
