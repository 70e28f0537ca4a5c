package com.fensaren.orderpin.di

import app.delivery.api2.DeliveryApi
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the delivery platform service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class DeliveryModule {
    @Provides
    @Singleton
    fun provideDeliveryApi(): DeliveryApi =
        NetClient.ApiHost.getInstance().create(DeliveryApi::class.java)
}
