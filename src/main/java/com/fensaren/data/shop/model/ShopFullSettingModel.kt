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
)

/** The shop's base info. */
data class ShopBaseInfoModel(
    val store_code: String? = null,
    val name: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val email: String? = null,
)
