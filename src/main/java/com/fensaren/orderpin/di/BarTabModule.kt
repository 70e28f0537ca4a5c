package com.fensaren.orderpin.di

import api.BarTabApiService
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the bar tab service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class BarTabModule {
    @Provides
    @Singleton
    fun provideBarTabApi(): BarTabApiService =
        NetClient.ApiHost.getInstance().create(BarTabApiService::class.java)
}
