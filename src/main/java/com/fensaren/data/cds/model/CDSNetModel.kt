package com.fensaren.data.cds.model

/**
 * The shop's customer display setting as the backend keeps it (cds/setting): the display part,
 * shared by every customer display of the shop.
 */
class CDSNetModel(
    var display_setting: CDSDisplaySettingModel? = null,
)

/** What the customer displays show: pictures, order/member info and the cart's text size. */
class CDSDisplaySettingModel(
    var half_screen_pictures: MutableList<String> = mutableListOf(),
    var carousels: MutableList<String> = mutableListOf(),
    var is_display_info: Boolean = true,
    var is_display_member_info: Boolean = true,
    var text_size: String = "normal",
)
