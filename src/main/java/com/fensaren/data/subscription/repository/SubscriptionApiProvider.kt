/*
 * Supplies the PaymentApi used by both handlers, creating it from NetClient's ApiHost on each call
 * and ignoring the provider argument.
 */
package com.fensaren.data.subscription.repository

import app.payment2.PaymentApi
import com.fensaren.project_common.net.NetClient

class SubscriptionApiProvider {
    companion object {
        @JvmStatic
        fun provideApi(provider: SubscriptionApiProvider?): PaymentApi {
            return NetClient.ApiHost.getInstance().create(PaymentApi::class.java)
        }
    }
}
