package com.fensaren.module_order.common.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.export_db.entity.DishModelEntity

/*
 * ShopCartModel built with the parameter names some of the order screens use for its fields:
 * the quantity, the chosen SKU indices, the seat and the weight text.
 */

fun ShopCartModel(
    itemQuantity: MutableState<Int>,
    dishModel: DishModelEntity,
    stateDishExtraPropertyList: SnapshotStateList<Int>,
    giftCardInfoModel: MutableState<GiftCardInfoModel?>,
): ShopCartModel = ShopCartModel(
    saleNum = itemQuantity,
    dishModel = dishModel,
    selectSkuAttributes = stateDishExtraPropertyList,
    giftCardInfoModel = giftCardInfoModel,
)

fun ShopCartModel(
    saleNum: MutableState<Int>,
    dishModel: DishModelEntity,
    selectSkuAttributes: SnapshotStateList<Int>,
    seatNumber: String?,
    mIsWeighMode: MutableState<String>,
): ShopCartModel = ShopCartModel(
    saleNum = saleNum,
    dishModel = dishModel,
    selectSkuAttributes = selectSkuAttributes,
    seatNumber = seatNumber,
    weight = mIsWeighMode,
)

@JvmName("shopCartModelWithStatusText")
fun ShopCartModel(
    saleNum: MutableState<Int>,
    dishModel: DishModelEntity,
    selectSkuAttributes: SnapshotStateList<Int>,
    dishStatusText: String?,
    dishStatusEnableReason: MutableState<String>,
): ShopCartModel = ShopCartModel(
    saleNum = saleNum,
    dishModel = dishModel,
    selectSkuAttributes = selectSkuAttributes,
    seatNumber = dishStatusText,
    weight = dishStatusEnableReason,
)
