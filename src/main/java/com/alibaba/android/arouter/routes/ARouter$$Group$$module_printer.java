/*
 * Registers the three module_printer routes into the given atlas, two activity routes and one
 * fragment route, each with a params map of extra names and type codes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.module_printer.printer.printer_setting.PrinterFragment;
import com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.TagPrinterDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$module_printer implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Both extras here, printer_width and printer_id, share one type code, the same one
    // printer_width has on setting_detail.
    atlas.put("/module_printer/add_tag_printer", RouteMeta.build(RouteType.ACTIVITY, TagPrinterDetailActivity.class, "/module_printer/add_tag_printer", "module_printer", new HashMap<String, Integer>() {{put("printer_width", 3); put("printer_id", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/module_printer/printer_page", RouteMeta.build(RouteType.FRAGMENT, PrinterFragment.class, "/module_printer/printer_page", "module_printer", new HashMap<String, Integer>() {{put("print_mode", 3); }}, -1, Integer.MIN_VALUE));
    // Ten extras under four codes: six share one code, printer_setting_type and printer_width
    // share another, and printer_is_manually_resolution and printer_manually_resolution each have
    // their own.
    atlas.put("/module_printer/setting_detail", RouteMeta.build(RouteType.ACTIVITY, LocalPrinterDetailActivity.class, "/module_printer/setting_detail", "module_printer", new HashMap<String, Integer>() {{put("printer_device_sn", 8); put("printer_type", 8); put("printer_brand", 8); put("printer_mode", 8); put("printer_is_manually_resolution", 0); put("printer_setting_type", 3); put("printer_width", 3); put("preference_key_device_name", 8); put("printer_resolution", 8); put("printer_manually_resolution", 6); }}, -1, Integer.MIN_VALUE));
  }
}
