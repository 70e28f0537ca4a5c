/*
 * Maps group names to the classes that fill each group's routes: loadInto puts both module_printer
 * and print into the routes map, so both groups are found through this one root.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$module_printer implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("module_printer", ARouter$$Group$$module_printer.class);
    routes.put("print", ARouter$$Group$$print.class);
  }
}
