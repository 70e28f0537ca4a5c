/*
 * Registers the module_checkout group's routes: loadInto puts four entries into the atlas map it
 * is given, each keyed by a path and holding a RouteMeta. Each RouteMeta carries the activity
 * class, that same path, the group name, a map from extra names to type codes, and the -1 and
 * Integer.MIN_VALUE final build arguments that every route here shares. No state is kept, so a
 * repeat call only overwrites the same keys.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.module_checkout.BillActivity;
import com.fensaren.module_checkout.ghl_pay.scan.ScanActivity;
import com.fensaren.module_checkout.online_pay.OnlinePayActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$module_checkout implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/module_checkout/checkout_page", RouteMeta.build(RouteType.ACTIVITY, BillActivity.class, "/module_checkout/checkout_page", "module_checkout", new HashMap<String, Integer>() {{put("isSeatOrder", 0); put("customerModel", 9); put("orderId", 8); put("isBackAfterCheckout", 0); }}, -1, Integer.MIN_VALUE));
    atlas.put("/module_checkout/common_scan_page", RouteMeta.build(RouteType.ACTIVITY, ScanActivity.class, "/module_checkout/common_scan_page", "module_checkout", new HashMap<String, Integer>() {{put("pre_checkout_record_id", 8); put("scan_type", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/module_checkout/online_pay", RouteMeta.build(RouteType.ACTIVITY, OnlinePayActivity.class, "/module_checkout/online_pay", "module_checkout", new HashMap<String, Integer>() {{put("payType", 8); put("preCheckoutRecordId", 8); put("orderId", 8); put("payablePrice", 4); put("checkoutRecordId", 8); }}, -1, Integer.MIN_VALUE));
    // Written with its full package because the ghl_pay ScanActivity imported above already holds
    // the short name, so two distinct classes back common_scan_page and scan_page.
    atlas.put("/module_checkout/scan_page", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_checkout.online_pay.scan.ScanActivity.class, "/module_checkout/scan_page", "module_checkout", new HashMap<String, Integer>() {{put("channel_name", 8); put("channel_logo", 8); put("payable_price", 4); }}, -1, Integer.MIN_VALUE));
  }
}
