package com.fensaren.orderpin.di

import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import reportapi.ReportApi

/**
 * Provides the report service, created from the backend's Retrofit client.
 */
@Module
@InstallIn(SingletonComponent::class)
class ReportModule {
    @Provides
    @Singleton
    fun provideReportApi(): ReportApi =
        NetClient.ApiHost.getInstance().create(ReportApi::class.java)
}
