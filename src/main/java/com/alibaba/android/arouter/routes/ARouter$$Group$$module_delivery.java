/*
 * Adds the five module_delivery routes to the given atlas map, one put per path, each RouteMeta
 * naming an activity class, its path and group, and the extras it accepts with their type codes.
 * The map keys are the full paths, so the order of the puts does not matter.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.module_delivery.login.DeliveryLoginActivity;
import com.fensaren.module_delivery.order_detail.OrderPinOnlineOrderDetailActivity;
import com.fensaren.module_delivery.order_detail.ThirdPartyOrderDetailActivity;
import com.fensaren.module_delivery.platform_status.PlatformServiceStatusActivity;
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$module_delivery implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The login screen takes three extras, each under a different type code: isLogin, shopList and
    // platform.
    atlas.put("/module_delivery/delivery_login", RouteMeta.build(RouteType.ACTIVITY, DeliveryLoginActivity.class, "/module_delivery/delivery_login", "module_delivery", new HashMap<String, Integer>() {{put("isLogin", 0); put("shopList", 9); put("platform", 8); }}, -1, Integer.MIN_VALUE));
    // This route and orderpin_online_order_detail both take a single orderId extra under the same
    // code, yet open different activities, so callers pick the screen by path alone.
    atlas.put("/module_delivery/delivery_order_detail", RouteMeta.build(RouteType.ACTIVITY, ThirdPartyOrderDetailActivity.class, "/module_delivery/delivery_order_detail", "module_delivery", new HashMap<String, Integer>() {{put("orderId", 8); }}, -1, Integer.MIN_VALUE));
    // A null params map marks a route that declares no extras.
    atlas.put("/module_delivery/delivery_stores_status", RouteMeta.build(RouteType.ACTIVITY, DeliveryStoresStatusActivity.class, "/module_delivery/delivery_stores_status", "module_delivery", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_delivery/orderpin_online_order_detail", RouteMeta.build(RouteType.ACTIVITY, OrderPinOnlineOrderDetailActivity.class, "/module_delivery/orderpin_online_order_detail", "module_delivery", new HashMap<String, Integer>() {{put("orderId", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/module_delivery/platform_service_status", RouteMeta.build(RouteType.ACTIVITY, PlatformServiceStatusActivity.class, "/module_delivery/platform_service_status", "module_delivery", new HashMap<String, Integer>() {{put("platform", 8); }}, -1, Integer.MIN_VALUE));
  }
}
