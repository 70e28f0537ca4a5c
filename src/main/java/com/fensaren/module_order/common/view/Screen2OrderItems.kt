package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.common.util.MoneyFormatter
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemPrice
import com.fensaren.module_order.common.model.getSelectExtraOptionsShowText
import order.detail.state.OrderDetailState

/*
 * The rows of the second screen's order list: a dish in the cart, a dish already ordered and a
 * round's remark (CDSOrderItemView), and the notes row (NotesItemLambda).
 */

@Composable
fun ShopCartItem(cart: ShopCartModel) = CDSOrderItemView(
    image = cart.dishModel.img.orEmpty(),
    dishName = cart.dishModel.name,
    quantity = cart.saleNum.value,
    dishPrice = MoneyFormatter.format(cart.getItemPrice()),
    ops = cart.getSelectExtraOptionsShowText(),
    notes = cart.remark.value,
)

@Composable
fun DishItem(item: DishesItem, opsList: List<String>) = CDSOrderItemView(
    image = item.imgs?.firstOrNull().orEmpty(),
    dishName = item.spuName.ifEmpty { item.name },
    quantity = item.quantity,
    dishPrice = MoneyFormatter.format(item.fare?.sub_total ?: 0L),
    ops = opsList.joinToString(", "),
    notes = item.remark.orEmpty(),
)

/** A round's remark, under its dishes. */
@Composable
fun SubOrderRemarkItem(subOrder: SubOrderModel) = CDSOrderItemView(
    image = "",
    dishName = subOrder.remark.orEmpty(),
    quantity = 0,
    dishPrice = "",
    ops = "",
    notes = "",
)

/** The notes row under the cart ("Notes: " and the state's orderStatus), drawn by NotesItemLambda. */
@Composable
fun LazyItemScope.NotesItem(state: OrderDetailState) = NotesItemLambda(state).Content(this)
