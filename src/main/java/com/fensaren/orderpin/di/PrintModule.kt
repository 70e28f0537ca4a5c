package com.fensaren.orderpin.di

import api.PrintApi
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the print service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class PrintModule {
    @Provides
    @Singleton
    fun providePrintApi(): PrintApi = NetClient.ApiHost.getInstance().create(PrintApi::class.java)
}
