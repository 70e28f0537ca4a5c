/*
 * Binds the order and cloud printer interfaces as application-wide singletons, each made by the
 * shared NetClient.ApiHost instance.
 */
package com.fensaren.orderpin.di

import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import orderapi.CloudPrinterApi
import orderapi.OrderApi

/**
 * Provides the order and cloud printer services, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class OrderModule {
    @Provides
    @Singleton
    fun provideOrderApi(): OrderApi = NetClient.ApiHost.getInstance().create(OrderApi::class.java)

    @Provides
    @Singleton
    fun provideCloudPrinterApi(): CloudPrinterApi =
        NetClient.ApiHost.getInstance().create(CloudPrinterApi::class.java)
}
