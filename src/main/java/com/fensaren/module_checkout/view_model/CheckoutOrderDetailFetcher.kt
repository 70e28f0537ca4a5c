/*
 * Loads the checkout detail of the view model's current order for the current shop, returning the
 * repository's Result unchanged so failures reach the caller without being thrown.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.ShopUtil
import com.fensaren.data.checkout.model.CheckoutOrderDetailModel

internal class CheckoutOrderDetailFetcher(private val viewModel: BillViewModel) {
    public suspend fun invoke(): kotlin.Result<CheckoutOrderDetailModel> {
      val orderRepository = this.viewModel.orderRepository()
      val currentOrderId = this.viewModel.currentOrderId()
      var result = ShopUtil.getShopId(this.viewModel.shopRepository)
      return orderRepository.getCheckoutOrderDetail(currentOrderId, result)
    }
}
