/*
 * Shows the attendance list screen as a routable Fragment, drawing AttendanceListPage and
 * AttendanceUi and driving AttendanceViewModel. onCreate first asks the view model to load the
 * staff list, then starts two collectors. One, on the app-state flow, refreshes the list whenever
 * a Boolean arrives. The other, on the toast event flow, resets and reloads on shop-refresh or
 * PIN-code-switch events. A payload of the wrong type or null throws on its cast and is logged, so
 * the collector keeps running.
 */
package com.fensaren.module_home.attendance

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import appstate.AppStateHolder
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.attendance.ui.AttendanceListPage
import com.fensaren.module_home.attendance.ui.AttendanceUi
import dagger.hilt.android.AndroidEntryPoint
import debug.DebugFlags
import app.common.ui.ToastManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import log.AppLog

@Route(path = "/module_home/path_attendance_list_fragment")
@AndroidEntryPoint
class AttendanceListFragment : Hilt_AttendanceListFragment() {
    /**
     * Scoped to this fragment and created lazily, so its first access is the staff-list load in
     * onCreate.
     */
    private val viewModel by viewModels<AttendanceViewModel>()

    @Composable
    override fun Content() {
        AttendanceListPage()
        AttendanceUi()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the collectors start, so the first load does not wait for an event.
        viewModel.initAttendanceStaffList()

        val appStateFlow: Flow<Any?> = AppStateHolder.getEventFlow()
        // The lifecycleScope job runs until the fragment is destroyed, including while it is
        // stopped.
        lifecycleScope.launch {
            appStateFlow.collect { data ->
                if (DebugFlags.isDebug())
                    AppLog.log(
                        tag = "DEBUG.collected",
                        msgWrap = "<-- collected ${if (data is EventModel) data.event ?: "" else data.toString()} in ${AppLog.buildCallStack()}",
                        localOnly = true
                    )
                try {
                    // The cast result is discarded and only acts as a type check. Both true and
                    // false trigger a refresh, while a non-Boolean or null throws and skips it.
                    data as Boolean
                    viewModel.refreshAttendanceList()
                } catch(e: Exception){
                    // Logs the exception class and message along with the payload's type and
                    // value, so a dropped event can be traced.
                    AppLog.log(
                        tag = "Exception",
                        msgWrap = mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (data?.javaClass?.simpleName ?: "null"),
                            "data2" to (if (data is EventModel) data.event else data.toString()),
                            "stackTrace" to AppLog.buildCallStack()
                        )
                    )
                }
            }
        }
        
        val eventFlow: Flow<Any?> = ToastManager.getEventFlow()
        lifecycleScope.launch {
            eventFlow.collect { data ->
                if (DebugFlags.isDebug())
                    AppLog.log(
                        tag = "DEBUG.collected",
                        msgWrap = "<-- collected ${if (data is EventModel) data.event ?: "" else data.toString()} in ${AppLog.buildCallStack()}",
                        localOnly = true
                    )
                try {
                    // Also used only as a type filter; an EventModel whose event matches neither
                    // name is ignored.
                    data as EventModel
                    // Reset and reload the list on shop refresh or PIN-code switch events
                    if (data.event == "main_event_refresh_shop" ||
                        data.event == "main_event_pin_code_switch"){
                        // reset comes first so the reload that follows starts from the reset
                        // state.
                        viewModel.reset()
                        viewModel.refreshAttendanceList()
                    }
                } catch(e: Exception){
                    AppLog.log(
                        tag = "Exception",
                        msgWrap = mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (data?.javaClass?.simpleName ?: "null"),
                            "data2" to (if (data is EventModel) data.event else data.toString()),
                            "stackTrace" to AppLog.buildCallStack()
                        )
                    )
                }
            }
        }
    }

    /**
     * A pull-to-refresh reruns the initial staff-list load rather than refreshAttendanceList.
     */
    override fun onRefresh() {
        super.onRefresh()
        viewModel.initAttendanceStaffList()
    }
}
