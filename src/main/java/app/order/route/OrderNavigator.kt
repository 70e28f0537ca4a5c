/*
 * Opens order-module pages by route path. getCommonOrderFragment returns a fragment for embedding,
 * and the open methods start the common order, order detail and order record pages. Each piece of
 * data travels as an extra under a fixed key, so changing a key string here changes what the
 * receiving page can read.
 */
package app.order.route

import androidx.fragment.app.Fragment
import app.router.ArouterNavigator
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel

//订单页面子模块定义的跳转器
object OrderNavigator {
    /**
     * 获得通用订单页面fragment
     */
    fun getCommonOrderFragment(): Fragment {
        // As with the history routes, the cast throws if the path does not give back a Fragment.
        return ArouterNavigator.getFragment("/module_order/common_order_fragment")as Fragment
    }
    /**
     * 跳转通用订单页
     */
    fun openCommonOrder(params: EmptyPlaceOrderParamsModel) {
        // The whole params model is sent as one serializable extra under "params".
        ArouterNavigator.build("/module_order/common_order")
            .withSerializable("params",params)
            .navigation()
    }
    /**
     * 跳转订单详情页
     */
    fun openOrderDetail(tableNum: String, status: String,orderId:String,tableId:String="",pickUpCode: String = "",isTableOrder:Boolean = true,orderType:String="",origin:String = "",newOrderList:ArrayList<String>? = null,barTabId: String? = null,barTabName: String? = null,customerModel: CustomerModel? = null) {
        // Every argument is added as an extra, even when it keeps its default. The page always
        // receives each key, with an empty string, true for isTableOrder, or null when the caller
        // leaves it out.
        ArouterNavigator.build("/module_order/order_detail")
            .withString("tableNum", tableNum)
            .withString("status", status)
            .withString("orderId", orderId)
            .withString("tableId", tableId)
            .withString("pickUpCode", pickUpCode)
            .withBoolean("isTableOrder",isTableOrder)
            .withString("orderType", orderType)
            .withString("origin", origin)
            .withStringArrayList("newOrderList", newOrderList)
            .withString("barTabId", barTabId)
            .withString("barTabName", barTabName)
            .withSerializable("customerModel", customerModel)
            .navigation()
    }

    //Tap order record
    fun openOrderRecord(){
        // This route carries no extras.
        ArouterNavigator.build("/module_order/order_record_activity").navigation()
    }
}
