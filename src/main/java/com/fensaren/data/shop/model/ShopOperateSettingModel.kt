package com.fensaren.data.shop.model

import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel

/**
 * The shop's operate setting: how orders are taken, the features switched on, whether shifts are
 * used ("activated"), and the mall upload server.
 */
data class ShopOperateSettingModel(
    val order_setting: ShopOrderSettingModel? = null,
    val feature_setting: ShopFeatureSettingModel? = null,
    val shift_feature_status: String? = null,
    val upload_business_data_setting: UploadBusinessDataSettingModel? = null,
    /** "activated" when the shop's inventory is linked (a refund may then return stock). */
    val inventory_link_status: String? = null,
    val auto_lock_screen_setting: AutoLockScreenSettingModel? = null,
    val order_attribution_setting: OrderAttributionSettingModel? = null,
    /** Which self pick-up / self delivery orders go to meal preparation (the delivery order page reads them). */
    val self_pickup_meal_prepare_setting: MealPrepareSetting? = null,
    val self_delivery_meal_prepare_setting: MealPrepareSetting? = null,
)

/** Whom an order's sales count for: "order_placer" or "checkout_person". */
data class OrderAttributionSettingModel(
    val mode: String? = null,
)

/** When the POS locks its screen by itself: after a checkout, an order, a cancel, a refund. */
data class AutoLockScreenSettingModel(
    val after_checkout: Boolean? = null,
    val after_order_dishes: Boolean? = null,
    val after_cancel_order: Boolean? = null,
    val after_refund: Boolean? = null,
)

/** How orders are taken: whether the guest count must be entered, whether orders go by seat. */
data class ShopOrderSettingModel(
    val requires_guest_count: Boolean? = null,
    val order_by_seat: Boolean? = null,
)

/** Features switched on for the shop. */
data class ShopFeatureSettingModel(
    val bill: Boolean? = null,
    val caller_id: Boolean? = null,
    val table_layout: Boolean? = null,
    val table_setting: ShopTableSettingModel? = null,
    val order_extra_option_modifier: Boolean? = null,
)

data class ShopTableSettingModel(
    val table_qr_code: Boolean? = null,
)
