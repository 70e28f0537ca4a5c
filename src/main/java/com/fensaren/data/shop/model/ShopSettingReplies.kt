package com.fensaren.data.shop.model

/*
 * Replies of the shop service (ShopApi) that no screen reads beyond their presence.
 */

/** Whether the shop has the call-waiter (FenveTix) service on ("on"). */
data class FenveTixSettingModel(
    val status: String? = null,
)

/** The shops of a company with their settings. */
data class SupplierShopsModel(
    val items: List<ShopModelItem>? = null,
)

/** Shops found by a shop query. */
data class ShopsModel(
    val items: List<ShopsItemModel>? = null,
)

/** One shop of a shop query. */
data class ShopsItemModel(
    val shop_id: String? = null,
    val name: String? = null,
    val supplier_id: String? = null,
)

/** The roles of a shop's staff. */
data class ShopRoleListModel(
    val items: List<ShopRoleItemModel>? = null,
)

data class ShopRoleItemModel(
    val role_id: String? = null,
    val name: String? = null,
)

/** The shop's payment setting. */
data class ShopPaymentSettingModel(
    val pay_channel_list: List<PayChannelListModel>? = null,
)

/** The shop after its base info was updated. */
data class ShopModel(
    val shop_id: String? = null,
    val name: String? = null,
)

/** How many dishes the shop's menu holds. */
data class ShopDishQuantityModel(
    val count: Int? = null,
)

/** The shop's report setting. */
data class ReportSettingModel(
    val is_open: Boolean? = null,
)

/** The online payment channels of a payment query. */
data class OnlinePaymentChannelResp(
    val items: List<PayChannelListModel>? = null,
)
