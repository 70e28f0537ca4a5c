package com.fensaren.orderpin.di

import app.api.shop.ShopApi
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the shop service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class ShopModule {
    @Provides
    @Singleton
    fun provideShopApi(): ShopApi = NetClient.ApiHost.getInstance().create(ShopApi::class.java)
}
