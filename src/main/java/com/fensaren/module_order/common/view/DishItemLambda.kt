/*
 * Shows one order-detail dish as a lazy-list row through cdsOrderItemView.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.DishesItem
import app.common.util.MoneyFormatter

class DishItemLambda(private val item: DishesItem,private val list: List<String>) {

    @Composable
    fun Content(itemScope: LazyItemScope) {
        // Null or empty imgs gives an empty image, missing fare formats 0, and list
        // ["Large","Hot"] becomes "Large / Hot".
        cdsOrderItemView(
            item.imgs?.getOrElse(0){""}?:"",
            item.spuName,
            item.quantity,
            MoneyFormatter.formatMoney(item.fare?.sub_total ?: 0),
            list.joinToString(" / "),
            item.remark ?: ""
        )
    }
}
