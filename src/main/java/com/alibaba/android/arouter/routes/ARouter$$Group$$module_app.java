/*
 * Registers the six routes of the "module_app" group: two activities, and four fragments that
 * ARouter's navigation() returns as instances instead of starting them. ARouter calls loadInto
 * when the group is first requested, and each path becomes a key in the atlas.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.orderpin.main.activity.AddPaymentTerminalActivity;
import com.fensaren.orderpin.main.cds.CDSFragment;
import com.fensaren.orderpin.main.cds.CDSSettingDetailActivity;
import com.fensaren.orderpin.main.store_manage.fragment.LanguageSettingFragment;
import com.fensaren.orderpin.main.store_manage.fragment.PaymentTerminalFragment;
import com.fensaren.orderpin.main.store_manage.fragment.WebPageFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Route table for "module_app", the store settings and customer display screens of the app
 * module. cds_setting_type is an int (kind 3) and cds_setting_model a string (kind 8).
 */
public class ARouter$$Group$$module_app implements IRouteGroup {
  /**
   * Each put pairs the map key with the same path string inside RouteMeta.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/module_app/add_payment_terminal", RouteMeta.build(RouteType.ACTIVITY, AddPaymentTerminalActivity.class, "/module_app/add_payment_terminal", "module_app", null, -1, Integer.MIN_VALUE));
    // The customer display list page; a fragment route, so it has no extras.
    atlas.put("/module_app/cds", RouteMeta.build(RouteType.FRAGMENT, CDSFragment.class, "/module_app/cds", "module_app", null, -1, Integer.MIN_VALUE));
    // The extras declared here must match the keys used by openCdsDetail: cds_setting_type through
    // withInt and cds_setting_model through withString.
    atlas.put("/module_app/cds/detail", RouteMeta.build(RouteType.ACTIVITY, CDSSettingDetailActivity.class, "/module_app/cds/detail", "module_app", new HashMap<String, Integer>() {{put("cds_setting_type", 3); put("cds_setting_model", 8); }}, -1, Integer.MIN_VALUE));
    // Language settings fragment; it takes no extras.
    atlas.put("/module_app/language_setting", RouteMeta.build(RouteType.FRAGMENT, LanguageSettingFragment.class, "/module_app/language_setting", "module_app", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_app/payment_terminal", RouteMeta.build(RouteType.FRAGMENT, PaymentTerminalFragment.class, "/module_app/payment_terminal", "module_app", null, -1, Integer.MIN_VALUE));
    // The web page fragment is registered without a url extra, so callers cannot pass one through
    // this route's declared params.
    atlas.put("/module_app/web_pos", RouteMeta.build(RouteType.FRAGMENT, WebPageFragment.class, "/module_app/web_pos", "module_app", null, -1, Integer.MIN_VALUE));
  }
}
