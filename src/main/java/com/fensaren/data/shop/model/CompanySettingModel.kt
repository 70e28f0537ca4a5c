package com.fensaren.data.shop.model

/** The company setting of the shop: the pay channels the company offers and its gift cards. */
data class CompanySettingModel(
    val payChannelList: List<PayChannelListModel>? = null,
    val gift_card_setting: GiftCardSetting? = null,
)

/** Gift card setting: whether gift cards are sold, their denominations and whether they reload. */
data class GiftCardSetting(
    val is_open: Boolean? = null,
    val denomination_setting: GiftCardDenominationSetting? = null,
    val card_reload_setting: GiftCardReloadSetting? = null,
)

/** The amounts offered (in minor units), and whether the cashier may key in another amount. */
data class GiftCardDenominationSetting(
    val denomination_list: List<Long>? = null,
    val custom_denomination: GiftCardCustomDenomination? = null,
)

data class GiftCardCustomDenomination(
    val is_open: Boolean? = null,
)

data class GiftCardReloadSetting(
    val is_open: Boolean? = null,
)
