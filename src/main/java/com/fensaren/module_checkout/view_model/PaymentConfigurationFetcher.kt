/*
 * Reads the shop's payment configuration, substituting a default-constructed
 * PaymentConfigurationModel when none is returned, so callers never receive null.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.ShopUtil
import com.fensaren.data.shop.model.PaymentConfigurationModel

internal class PaymentConfigurationFetcher(private val viewModel: BillViewModel) {
    public suspend fun invoke(): PaymentConfigurationModel {
      return ShopUtil.getPaymentConfiguration(this.viewModel.shopRepository()) ?: PaymentConfigurationModel()
    }
}
