package app.delivery.navigation

/**
 * 外卖模块数据源接口
 */
interface DeliveryDataSource {
    /**
     * 加载平台列表
     */
    suspend fun loadPlatforms()

    /**
     * 退出全部外卖平台账号
     */
    suspend fun logoutDelivery()
}
