package com.fensaren.orderpin.di

import api.OnlinePayApi
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the online pay service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class OnlinePayModule {
    @Provides
    @Singleton
    fun provideOnlinePayApi(): OnlinePayApi =
        NetClient.ApiHost.getInstance().create(OnlinePayApi::class.java)
}
