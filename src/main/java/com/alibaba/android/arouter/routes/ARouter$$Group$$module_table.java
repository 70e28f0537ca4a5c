/*
 * Adds six module_table routes to the atlas passed to loadInto. Bar tab lists and table lists each
 * get an activity route and a fragment route, and only move_table_page and table_activity declare
 * extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.module_table.bar_tab.BarTabListActivity;
import com.fensaren.module_table.bar_tab.fragment.BarTabListFragment;
import com.fensaren.module_table.ui.moveTable.MoveTableActivity;
import com.fensaren.module_table.ui.selectTable.SelectTableActivity;
import com.fensaren.module_table.ui.tableList.TableActivity;
import com.fensaren.module_table.ui.tableList.TableFragment;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$module_table implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The activity and fragment routes for bar tabs use separate paths in the same group.
    atlas.put("/module_table/bar_tab_list_activity", RouteMeta.build(RouteType.ACTIVITY, BarTabListActivity.class, "/module_table/bar_tab_list_activity", "module_table", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_table/bar_tab_list_page", RouteMeta.build(RouteType.FRAGMENT, BarTabListFragment.class, "/module_table/bar_tab_list_page", "module_table", null, -1, Integer.MIN_VALUE));
    // Moving a table takes five extras, all declared with one type code.
    atlas.put("/module_table/move_table_page", RouteMeta.build(RouteType.ACTIVITY, MoveTableActivity.class, "/module_table/move_table_page", "module_table", new HashMap<String, Integer>() {{put("orderId", 8); put("tableNum", 8); put("tableId", 8); put("checkoutMethod", 8); put("tableStatus", 8); }}, -1, Integer.MIN_VALUE));
    // select_table_page declares no extras, so its params map is null.
    atlas.put("/module_table/select_table_page", RouteMeta.build(RouteType.ACTIVITY, SelectTableActivity.class, "/module_table/select_table_page", "module_table", null, -1, Integer.MIN_VALUE));
    // table_activity takes only orderType, while its fragment twin table_page declares none, so
    // that value is not declared for the fragment route.
    atlas.put("/module_table/table_activity", RouteMeta.build(RouteType.ACTIVITY, TableActivity.class, "/module_table/table_activity", "module_table", new HashMap<String, Integer>() {{put("orderType", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/module_table/table_page", RouteMeta.build(RouteType.FRAGMENT, TableFragment.class, "/module_table/table_page", "module_table", null, -1, Integer.MIN_VALUE));
  }
}
