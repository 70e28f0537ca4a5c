package com.fensaren.module_order.common.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel

/**
 * @param[dishModel] 菜品信息
 */
data class ShopCartModel(
    var saleNum: MutableState<Int> = mutableStateOf(0),
    var dishModel: DishModelEntity,
    var selectExtraNeedingMap: MutableMap<String, SnapshotStateList<Pair<Int, Int>>> = mutableMapOf(),
    var selectExtraOptionMap: MutableMap<String, SnapshotStateList<Pair<Int, Int>>> = mutableMapOf(),
    var selectSkuAttributes: SnapshotStateList<Int> = mutableStateListOf(),
    var otherExtraOptionList: SnapshotStateList<ExtraModel> = mutableStateListOf(),
    var otherExtraNeedingList: SnapshotStateList<ExtraModel> = mutableStateListOf(),
    var openPrice: MutableState<String> = mutableStateOf(""),
    var weight: MutableState<String> = mutableStateOf("1"),
    var remark: MutableState<String> = mutableStateOf(""),
    // 外带
    var isTakeAway: MutableState<Boolean> = mutableStateOf(false),
    var seatNumber: String? = "",
    // 礼品卡
    var giftCardInfoModel: MutableState<GiftCardInfoModel?> = mutableStateOf(null)
) {
    /** The price of the chosen extra options as the options dialog showed it when confirmed. */
    var showPriceStr: String = ""
}
