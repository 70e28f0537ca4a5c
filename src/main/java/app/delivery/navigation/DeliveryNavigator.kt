/*
 * Opens delivery-module screens through ArouterNavigator by route path, attaching the extras each
 * target screen reads. The three login methods all use the same login route and differ only in
 * shopList, isLogin and platform extras.
 */
package app.delivery.navigation

import com.fensaren.data.delivery.orderpin.model.SupportPlatform
import app.router.ArouterNavigator

/**
 * 外卖模块导航工具类
 * 提供统一的外卖模块路由导航方法
 */
object DeliveryNavigator {

    /**
     * 导航到外卖登录页面（已登录状态）
     * @param shopList 商铺列表
     */
    fun navigateToLogin(shopList: ArrayList<SupportPlatform>, isLogin: Boolean = true) {
        // An empty list makes this method do nothing, so callers with no shops must use
        // navigateToLoginWithoutShops instead.
        if (shopList.isEmpty()) {
            return
        }
        ArouterNavigator.build("/module_delivery/delivery_login")
            .withParcelableArrayList("shopList", shopList)
            .withBoolean("isLogin", isLogin)
            .navigation()
    }

    /**
     * 导航到外卖登录页面（无商铺列表，未登录状态）
     */
    fun navigateToLoginWithoutShops() {
        // Sends an empty shopList with isLogin false, unlike navigateToLogin, whose isLogin
        // defaults to true.
        ArouterNavigator.build("/module_delivery/delivery_login")
            .withParcelableArrayList("shopList", arrayListOf())
            .withBoolean("isLogin", false)
            .navigation()
    }

    /**
     * 导航到平台登录页面
     * @param platform 平台名称
     */
    fun navigateToPlatformLogin(platform: String) {
        // Sends an empty shopList with isLogin true plus the platform extra, so the login screen
        // receives the platform name but no shops.
        ArouterNavigator.build("/module_delivery/delivery_login")
            .withParcelableArrayList("shopList", arrayListOf())
            .withBoolean("isLogin", true)
            .withString("platform", platform)
            .navigation()
    }

    /**
     * 导航到商铺状态设置页面
     */
    fun navigateToStoresStatus() {
        // This route takes no extras, so navigate is called directly instead of building a
        // postcard.
        ArouterNavigator.navigate("/module_delivery/delivery_stores_status")
    }

    /**
     * 导航到在线订单详情页面
     * @param orderId 订单ID
     */
    fun navigateToOnlineOrderDetail(orderId: String) {
        // Online order detail and the delivery order detail below are separate routes, each
        // receiving its id under the same "orderId" key.
        ArouterNavigator.build("/module_delivery/orderpin_online_order_detail")
            .withString("orderId", orderId)
            .navigation()
    }

    /**
     * 导航到平台服务状态页面
     * @param platform 平台名称
     */
    fun navigateToPlatformServiceStatus(platform: String) {
        ArouterNavigator.build("/module_delivery/platform_service_status")
            .withString("platform", platform)
            .navigation()
    }

    /**
     * 导航到外卖订单详情页面
     * @param orderId 订单ID
     */
    fun navigateToOrderDetail(orderId: String) {
        ArouterNavigator.build("/module_delivery/delivery_order_detail")
            .withString("orderId", orderId)
            .navigation()
    }
    
}
