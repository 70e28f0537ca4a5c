package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.module_crm.nfc.NfcScanActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Route table for "module_crm": the member card reader, opened by NfcScanNavigator with the
 * channel its answer goes back on (a string extra, kind 8).
 */
public class ARouter$$Group$$module_crm implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/module_crm/nfc_scan_page", RouteMeta.build(RouteType.ACTIVITY, NfcScanActivity.class, "/module_crm/nfc_scan_page", "module_crm", new HashMap<String, Integer>() {{put("channel_name", 8); }}, -1, Integer.MIN_VALUE));
  }
}
