/*
 * Draws one bill row of a lazy list by passing the model at the given index to OrderBillItem. The
 * position shown starts at 1, so index 0 becomes row 1.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel

internal class ItemsIndexedItemContent(
  private val items: List<OrderDetailBillModel>
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int
  ) {
    val model = items[index]
    OrderBillItem(index + 1, model)
  }
}
