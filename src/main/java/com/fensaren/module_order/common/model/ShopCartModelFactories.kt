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
    unit: Unit = Unit,
): ShopCartModel = ShopCartModel(
    saleNum = saleNum,
    dishModel = dishModel,
    selectSkuAttributes = selectSkuAttributes,
    seatNumber = dishStatusText,
    weight = dishStatusEnableReason,
)

/** The value's sale price at the selected SKU (ExtraNeedingValue.getSalePrice), as a plain function. */
fun getSalePrice(
    value: com.fensaren.export_db.entity.ExtraNeedingValue,
    selectSkuIndex: Int,
    needing: com.fensaren.export_db.entity.ExtraModel,
    isCardPrice: Boolean = true,
): Long = value.getSalePrice(selectSkuIndex, needing, isCardPrice)

/** The cart line as sent when placing the order, with the seat named seatingNumber. */
fun ShopCartModel.createOrderRequestParams(
    openPrice: String = "",
    weight: Double? = null,
    seatingNumber: String?,
    unit: Unit = Unit,
): com.fensaren.data.order.model.confirm.OrderCreateDishModel = createOrderRequestParams(openPrice = openPrice, weight = weight, seatNumber = seatingNumber)

/** The cart line's picked options as text (ShopCartModel.getSelectExtraOptionsShowText), as a plain function. */
fun getSelectExtraOptionsShowText(model: ShopCartModel): String = model.getSelectExtraOptionsShowText()

/** The cart line's price at its quantity, in cents as text (for MoneyFormatter.formatString). */
fun getItemPrice(model: ShopCartModel): String = model.getItemPrice().toString()

/** The selected SKU's index (getSelectSkuIndex), as the dish panel's rows read it. */
val ShopCartModel.selectSkuIndex: Int get() = getSelectSkuIndex()
