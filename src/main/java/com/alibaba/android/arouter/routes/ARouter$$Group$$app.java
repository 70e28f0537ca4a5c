/*
 * Registers the main screen activity under the path "/app/main" in the "app" group. ARouter calls
 * loadInto the first time a path in this group is requested.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.orderpin.main.ui.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Route table for "app", the main screen; page_name is a string (kind 8).
 */
public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key and the path argument must be the same string for lookup to work.
    atlas.put("/app/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/app/main", "app", new HashMap<String, Integer>() {{put("page_name", 8); }}, -1, Integer.MIN_VALUE));
  }
}
