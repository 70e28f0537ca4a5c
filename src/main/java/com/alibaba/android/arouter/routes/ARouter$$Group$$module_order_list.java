/*
 * Adds four module_order_list routes to the atlas map, two fragment routes and two activity
 * routes, of which only path_order_detail declares extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.module_order_list.history.GalneVelFragment;
import com.fensaren.module_order_list.history.ThirdPartyHistoryFragment;
import com.fensaren.module_order_list.history.ui.GalneVelDetailActivity;
import com.fensaren.module_order_list.transaction.TransactionTipsActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$module_order_list implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // A fragment route with no extras; its path is the only key callers use to reach
    // GalneVelFragment.
    atlas.put("/module_order_list/in_store_order_history", RouteMeta.build(RouteType.FRAGMENT, GalneVelFragment.class, "/module_order_list/in_store_order_history", "module_order_list", null, -1, Integer.MIN_VALUE));
    // The detail screen declares order_id and customer, each under a different type code; these
    // snake_case keys differ from the orderId spelling in other groups, so callers must pass these
    // exact names.
    atlas.put("/module_order_list/path_order_detail", RouteMeta.build(RouteType.ACTIVITY, GalneVelDetailActivity.class, "/module_order_list/path_order_detail", "module_order_list", new HashMap<String, Integer>() {{put("order_id", 8); put("customer", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/module_order_list/third_party_order_history", RouteMeta.build(RouteType.FRAGMENT, ThirdPartyHistoryFragment.class, "/module_order_list/third_party_order_history", "module_order_list", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_order_list/transaction_tips_activity", RouteMeta.build(RouteType.ACTIVITY, TransactionTipsActivity.class, "/module_order_list/transaction_tips_activity", "module_order_list", null, -1, Integer.MIN_VALUE));
  }
}
