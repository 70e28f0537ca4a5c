/*
 * Registers the eleven module_home routes into the atlas map passed to loadInto. Three point at
 * fragment classes with RouteType.FRAGMENT and eight at activities, and seven carry a null params
 * map because they declare no extras. The group string on every entry is module_home, matching the
 * first segment of each path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.fensaren.module_home.attendance.AttendanceActivity;
import com.fensaren.module_home.attendance.AttendanceListActivity;
import com.fensaren.module_home.attendance.AttendanceListFragment;
import com.fensaren.module_home.cash_box.CashBoxFragment;
import com.fensaren.module_home.change_schedule.AutoBatchSettlementHistoryActivity;
import com.fensaren.module_home.change_schedule.DailySettlementActivity;
import com.fensaren.module_home.change_schedule.EndShiftActivity;
import com.fensaren.module_home.change_schedule.SettlementHistoryActivity;
import com.fensaren.module_home.change_schedule.ShiftDetailActivity;
import com.fensaren.module_home.change_schedule.ShiftManagementActivity;
import com.fensaren.module_home.new_ui.HomeFragment;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$module_home implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // A FRAGMENT route: the RouteMeta holds the fragment class, so navigating here yields a
    // fragment for the caller to place rather than starting a new screen.
    atlas.put("/module_home/cash_box", RouteMeta.build(RouteType.FRAGMENT, CashBoxFragment.class, "/module_home/cash_box", "module_home", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_home/daily_settlement", RouteMeta.build(RouteType.ACTIVITY, DailySettlementActivity.class, "/module_home/daily_settlement", "module_home", null, -1, Integer.MIN_VALUE));
    // End-of-shift takes four extras: cashCountConfig, role and shiftInfo share one type code, and
    // isEnd has another, the same code isAutoBatchSettlementError uses on shift_detail.
    atlas.put("/module_home/end_shift", RouteMeta.build(RouteType.ACTIVITY, EndShiftActivity.class, "/module_home/end_shift", "module_home", new HashMap<String, Integer>() {{put("cashCountConfig", 8); put("role", 8); put("shiftInfo", 8); put("isEnd", 0); }}, -1, Integer.MIN_VALUE));
    atlas.put("/module_home/new_home_page", RouteMeta.build(RouteType.FRAGMENT, HomeFragment.class, "/module_home/new_home_page", "module_home", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_home/path_attendance", RouteMeta.build(RouteType.ACTIVITY, AttendanceActivity.class, "/module_home/path_attendance", "module_home", new HashMap<String, Integer>() {{put("userId", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/module_home/path_attendance_list", RouteMeta.build(RouteType.ACTIVITY, AttendanceListActivity.class, "/module_home/path_attendance_list", "module_home", null, -1, Integer.MIN_VALUE));
    // The attendance list has both an activity route and this fragment route, under separate
    // paths, so either form can be reached.
    atlas.put("/module_home/path_attendance_list_fragment", RouteMeta.build(RouteType.FRAGMENT, AttendanceListFragment.class, "/module_home/path_attendance_list_fragment", "module_home", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_home/path_auto_batch_settlement", RouteMeta.build(RouteType.ACTIVITY, AutoBatchSettlementHistoryActivity.class, "/module_home/path_auto_batch_settlement", "module_home", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_home/path_settlement_history_list", RouteMeta.build(RouteType.ACTIVITY, SettlementHistoryActivity.class, "/module_home/path_settlement_history_list", "module_home", null, -1, Integer.MIN_VALUE));
    atlas.put("/module_home/shift_detail", RouteMeta.build(RouteType.ACTIVITY, ShiftDetailActivity.class, "/module_home/shift_detail", "module_home", new HashMap<String, Integer>() {{put("isAutoBatchSettlementError", 0); }}, -1, Integer.MIN_VALUE));
    // role is declared here with the same code as on end_shift, so both routes describe that extra
    // the same way.
    atlas.put("/module_home/shift_management", RouteMeta.build(RouteType.ACTIVITY, ShiftManagementActivity.class, "/module_home/shift_management", "module_home", new HashMap<String, Integer>() {{put("role", 8); }}, -1, Integer.MIN_VALUE));
  }
}
