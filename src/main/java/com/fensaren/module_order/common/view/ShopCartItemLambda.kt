/*
 * Shows one shopping-cart entry as a lazy-list row through cdsOrderItemView, using its dish image
 * and name, sale count, computed item price and option text.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemPrice
import app.common.util.MoneyFormatter

class ShopCartItemLambda(private val model: ShopCartModel) {

    @Composable
    fun Content(itemScope: LazyItemScope) {
        // saleNum and remark are read through .value at composition time.
        cdsOrderItemView(
            model.dishModel.img,
            model.dishModel.name,
            model.saleNum.value,
            MoneyFormatter.formatMoney(model.getItemPrice()),
            opsText(model),
            model.remark.value
        )

    }

}
