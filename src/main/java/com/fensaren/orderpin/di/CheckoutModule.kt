package com.fensaren.orderpin.di

import api.CheckoutApi
import api.GhlPayApi
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the checkout service and the checkout-setting (GHL pay) service, created from the
 * backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class CheckoutModule {
    @Provides
    @Singleton
    fun provideCheckoutApi(): CheckoutApi =
        NetClient.ApiHost.getInstance().create(CheckoutApi::class.java)

    @Provides
    @Singleton
    fun provideCheckoutSettingApi(): GhlPayApi =
        NetClient.ApiHost.getInstance().create(GhlPayApi::class.java)
}
