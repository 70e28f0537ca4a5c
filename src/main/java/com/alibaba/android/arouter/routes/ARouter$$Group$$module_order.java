/*
 * Registers four module_order routes into the supplied atlas: two activities with declared extras,
 * one fragment, and one activity with no extras (null params).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.module_order.OrderRecordActivityV2;
import com.fensaren.module_order.common_order.CommonOrderActivity;
import com.fensaren.module_order.common_order.CommonOrderFragment;
import com.fensaren.module_order.orderDetail.OrderDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$module_order implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // common_order takes a single params extra, under the code customerModel also uses on
    // order_detail.
    atlas.put("/module_order/common_order", RouteMeta.build(RouteType.ACTIVITY, CommonOrderActivity.class, "/module_order/common_order", "module_order", new HashMap<String, Integer>() {{put("params", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/module_order/common_order_fragment", RouteMeta.build(RouteType.FRAGMENT, CommonOrderFragment.class, "/module_order/common_order_fragment", "module_order", null, -1, Integer.MIN_VALUE));
    // order_detail declares twelve extras: nine share one code, customerModel and newOrderList
    // share another, and isTableOrder has a third.
    atlas.put("/module_order/order_detail", RouteMeta.build(RouteType.ACTIVITY, OrderDetailActivity.class, "/module_order/order_detail", "module_order", new HashMap<String, Integer>() {{put("pickUpCode", 8); put("orderType", 8); put("barTabName", 8); put("customerModel", 9); put("orderId", 8); put("isTableOrder", 0); put("newOrderList", 9); put("origin", 8); put("tableNum", 8); put("barTabId", 8); put("tableId", 8); put("status", 8); }}, -1, Integer.MIN_VALUE));
    // OrderRecordActivityV2 is reached through order_record_activity and declares no extras.
    atlas.put("/module_order/order_record_activity", RouteMeta.build(RouteType.ACTIVITY, OrderRecordActivityV2.class, "/module_order/order_record_activity", "module_order", null, -1, Integer.MIN_VALUE));
  }
}
