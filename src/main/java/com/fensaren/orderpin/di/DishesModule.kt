package com.fensaren.orderpin.di

import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dish.api.DishListApi
import javax.inject.Singleton

/**
 * Provides the dish list service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class DishesModule {
    @Provides
    @Singleton
    fun provideDishesApi(): DishListApi =
        NetClient.ApiHost.getInstance().create(DishListApi::class.java)
}
