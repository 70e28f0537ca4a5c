package com.fensaren.orderpin.di

import api.CashBoxApi
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Provides the cash box service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class CashBoxModule {
    @Provides
    @Singleton
    fun provideCashBoxApi(): CashBoxApi =
        NetClient.ApiHost.getInstance().create(CashBoxApi::class.java)
}
