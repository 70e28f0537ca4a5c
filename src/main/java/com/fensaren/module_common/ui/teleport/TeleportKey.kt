package com.fensaren.module_common.ui.teleport

/**
 * Each key names one slot in TeleportManager. Most screens have a drawer and a dialog variant, so
 * each needs its own key.
 */
enum class TeleportKey {
    //online unpaid
    ONLINE_UNPAID_DETAIL_DRAWER,
    ONLINE_UNPAID_DETAIL_DIALOG,

    //third party unpaid
    THIRD_PARTY_UNPAID_DETAIL_DRAWER,
    THIRD_PARTY_UNPAID_DETAIL_DIALOG,

    //inStore history
    IN_STORE_HISTORY_DETAIL_DRAWER,
    IN_STORE_HISTORY_DETAIL_DIALOG,

    //online history
    ONLINE_HISTORY_DETAIL_DRAWER,
    ONLINE_HISTORY_DETAIL_DIALOG,

    //third party history
    THIRD_PARTY_HISTORY_DETAIL_DRAWER,
    THIRD_PARTY_HISTORY_DETAIL_DIALOG,

    //order transaction
    ORDER_TRANSACTION__DETAIL_DRAWER,

}
