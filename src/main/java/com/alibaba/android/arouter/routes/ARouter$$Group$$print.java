/*
 * Registers the two routes of the print group, an activity and a fragment, into the supplied
 * atlas; the print group is listed in the module_printer root alongside module_printer.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.module_printer.printer.job.ui.PrintJobActivity;
import com.fensaren.module_printer.printer.job.ui.PrintJobFragment;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$print implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/print/work", RouteMeta.build(RouteType.ACTIVITY, PrintJobActivity.class, "/print/work", "print", new HashMap<String, Integer>() {{put("printerSn", 8); }}, -1, Integer.MIN_VALUE));
    // The fragment takes printerJson while the activity at /print/work takes printerSn; each
    // declares one extra, and both use the same code.
    atlas.put("/print/work_fragment", RouteMeta.build(RouteType.FRAGMENT, PrintJobFragment.class, "/print/work_fragment", "print", new HashMap<String, Integer>() {{put("printerJson", 8); }}, -1, Integer.MIN_VALUE));
  }
}
