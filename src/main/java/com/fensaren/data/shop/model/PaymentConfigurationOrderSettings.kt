package com.fensaren.data.shop.model

/*
 * The parts of the shop's payment configuration the ordering screens read.
 */

/** The service fee setting: whether the service fee is taxed. */
data class PaymentServiceFeeSettingModel(
    val is_taxable: Boolean? = null,
)

/** The tax setting: whether the dishes' prices include tax. */
data class PaymentTaxSettingModel(
    val is_dishes_inclusive_tax: Boolean? = null,
)

/** Dual pricing (cash / card prices) switched on for the shop. */
data class PaymentDualPriceSwitchModel(
    val enable: Boolean? = null,
)
