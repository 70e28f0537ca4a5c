package com.fensaren.orderpin.di

import com.fensaren.data.delivery.go_food.GoFoodApi
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the GoFood merchant service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class GoFoodModule {
    @Provides
    @Singleton
    fun provideGoFoodApi(): GoFoodApi =
        NetClient.ApiHost.getInstance().create(GoFoodApi::class.java)
}
