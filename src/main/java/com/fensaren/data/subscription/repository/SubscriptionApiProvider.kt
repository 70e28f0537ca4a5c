package com.fensaren.data.subscription.repository

import app.payment2.PaymentApi

class SubscriptionApiProvider {
    companion object {
        @JvmStatic
        fun provideApi(provider: SubscriptionApiProvider?): PaymentApi {
            throw NullPointerException()
        }
    }
}
