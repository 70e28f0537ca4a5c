package com.fensaren.data.shop.model

/** The shop's time zone (store info of the operate setting), e.g. "Asia/Kuala_Lumpur". */
data class TimezoneShopInfoModel(
    val shop_id: String? = null,
    val timezone: String? = null,
)

/** The shops of a user with their time zones (the shop chooser). */
data class TimezoneInfoShopListModel(
    val items: List<TimezoneInfoShopListItemModel>? = null,
)

data class TimezoneInfoShopListItemModel(
    val shop_id: String? = null,
    val shop_name: String? = null,
    val supplier_id: String? = null,
    val timezone: String? = null,
)
