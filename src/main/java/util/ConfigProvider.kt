package util

import app.common.util.ShopUtil
import com.fensaren.data.shop.model.PaymentConfigurationModel

/** The shop's payment configuration as last loaded (ShopUtil.paymentConfig). */
object ConfigProvider {
    fun get(): PaymentConfigurationModel? = ShopUtil.paymentConfig
}
