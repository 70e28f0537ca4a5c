package app.datasource

import app.printer.status.PrintStatusWorkListRepository
import com.fensaren.project_common.net.NetClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import printer.api.PrinterApi

/**
 * Provides the printer service and the app-wide print work list that ModelMapProvider and
 * ModelProvider hand to the component.
 */
@Module
@InstallIn(SingletonComponent::class)
class DataServiceModule {
    @Provides
    @Singleton
    fun getDataService(): PrinterApi =
        NetClient.ApiHost.getInstance().create(PrinterApi::class.java)

    @Provides
    @Singleton
    fun createEngine(): PrintStatusWorkListRepository = PrintStatusWorkListRepository()
}
