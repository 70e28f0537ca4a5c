package com.fensaren.orderpin.di

import api.UserApi
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the user service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class UserModule {
    @Provides
    @Singleton
    fun provideUserApi(): UserApi = NetClient.ApiHost.getInstance().create(UserApi::class.java)
}
