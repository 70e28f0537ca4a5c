/*
 * Registers the two login-related activities in the "module_login" group, each with no declared
 * extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.module_login.token_invalid.TokenInValidActivity;
import com.fensaren.module_login.ui.LoginActivity;

import java.util.Map;

/**
 * Route table for "module_login", from the @Route paths of the login screens; neither declares
 * @Autowired extras.
 */
public class ARouter$$Group$$module_login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The login screen; started as an activity.
    atlas.put("/module_login/login_page", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/module_login/login_page", "module_login", null, -1, Integer.MIN_VALUE));
    // The screen for an invalid token; started as an activity with no extras.
    atlas.put("/module_login/token_invalid", RouteMeta.build(RouteType.ACTIVITY, TokenInValidActivity.class, "/module_login/token_invalid", "module_login", null, -1, Integer.MIN_VALUE));
  }
}
