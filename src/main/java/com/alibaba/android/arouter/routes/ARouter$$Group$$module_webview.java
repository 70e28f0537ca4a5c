package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.module_webview.ui.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Route table for "module_webview", the generic web view page. url is a string (kind 8),
 * is_show_top_bar and is_handle_go_back are booleans (kind 0). Registered by WebViewNavigator.
 */
public class ARouter$$Group$$module_webview implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/module_webview/webview", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/module_webview/webview", "module_webview", new HashMap<String, Integer>() {{put("url", 8); put("is_show_top_bar", 0); put("is_handle_go_back", 0); }}, -1, Integer.MIN_VALUE));
  }
}
