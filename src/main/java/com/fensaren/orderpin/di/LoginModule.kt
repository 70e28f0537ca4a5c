package com.fensaren.orderpin.di

import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import loginapi.LoginApi

/**
 * Provides the login service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class LoginModule {
    @Provides
    @Singleton
    fun provideLoginApi(): LoginApi = NetClient.ApiHost.getInstance().create(LoginApi::class.java)
}
