package com.fensaren.data.shop.model

/**
 * The shop's full setting (merchant shop query): its base info (store code, address...) and the
 * features switched on for it.
 */
data class ShopFullSettingModel(
    val base_info: ShopBaseInfoModel? = null,
    val feature_setting: ShopFeatureSettingModel? = null,
    /** The shop's operate setting (auto lock screen, inventory link, order setting ...). */
    val operate_setting: ShopOperateSettingModel? = null,
    /** The shop's pay channels (enum e.g. "payments_hub" when the shop uses that terminal hub). */
    val payChannelList: List<PayChannelListModel> = emptyList(),
    /** The receipt printing setting; its auto_print_conditions_v2 go up with the device's printers. */
    val receipt_print_setting: ReceiptPrintSettingModel? = null,
)

/** Which receipts print by themselves, and when (as the back office stores them). */
data class ReceiptPrintSettingModel(
    val auto_print_conditions_v2: List<Map<String, Any>>? = null,
)

/** The shop's base info. */
data class ShopBaseInfoModel(
    val store_code: String? = null,
    val name: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val email: String? = null,
)
