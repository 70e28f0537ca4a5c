package com.fensaren.orderpin.di

import app.inventory.api.UnitConversionApi
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the inventory (unit conversion) service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class InventoryModule {
    @Provides
    @Singleton
    fun provideInventoryApi(): UnitConversionApi =
        NetClient.ApiHost.getInstance().create(UnitConversionApi::class.java)
}
