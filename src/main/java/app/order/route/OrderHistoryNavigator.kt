/*
 * Opens order-history screens by route path through ArouterNavigator. Two methods return the
 * in-store and third-party history fragments, and two open a page by building a route and calling
 * navigation(), passing any data as named extras.
 */
package app.order.route

import androidx.fragment.app.Fragment
import app.router.ArouterNavigator
import com.fensaren.data.crm.model.CustomerModel

//订单历史列表页面子模块定义的路由页面
object OrderHistoryNavigator {

    //堂食
    fun  getInStoreOrderHistory(): Fragment {
        // The cast throws if the path gives back null or anything that is not a Fragment.
        return ArouterNavigator.getFragment("/module_order_list/in_store_order_history")as Fragment
    }

    /**
     * The order id is sent under the key "order_id", and the optional customer under "customer".
     */
    fun openOrderDetail(orderId: String,model: CustomerModel? = null) {
          ArouterNavigator.build("/module_order_list/path_order_detail")
             .withString("order_id",orderId)
             .withSerializable("customer",model)
             .navigation()
    }

    fun  getThirdPartyOrderHistory(): Fragment {
        return ArouterNavigator.getFragment("/module_order_list/third_party_order_history")as Fragment
    }

    fun openTransactionTips(){
        ArouterNavigator.build("/module_order_list/transaction_tips_activity").navigation()
    }
}
