/*
 * Loads the parent order detail of the view model's current order for the current shop, passing
 * false as the third argument and returning the repository's Result unchanged.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.ShopUtil
import com.fensaren.data.order.model.detail_v2.OrderDetailModel

internal class ParentOrderDetailFetcher(private val viewModel: BillViewModel) {
    public suspend fun invoke(): kotlin.Result<OrderDetailModel> {
      val orderRepository = this.viewModel.orderRepository()
      val currentOrderId = this.viewModel.currentOrderId()
      var result = ShopUtil.getShopId(this.viewModel.shopRepository)
      return orderRepository.getParentOrderDetail(currentOrderId, result, false)
    }
}
