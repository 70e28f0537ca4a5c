package com.fensaren.orderpin.di

import api.TableApi
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the table service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class TableModule {
    @Provides
    @Singleton
    fun provideTableApi(): TableApi = NetClient.ApiHost.getInstance().create(TableApi::class.java)
}
