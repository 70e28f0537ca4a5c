/*
 * An Android screen, opened through an ARouter route, that shows a Compose list and ties it to two
 * app-wide state streams. On creation it sets the content, asks the view model to load the staff
 * list, then starts two coroutines in the activity's lifecycle scope. The first finishes the
 * activity when its stream emits true. The second asks the view model to reload the list on every
 * emission. Both log each value in debug builds and log handler exceptions instead of ending the
 * collection. They stop when the lifecycle scope is cancelled on destroy.
 */
package com.fensaren.module_home.attendance

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import appstate.AppStateHolder
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import debug.DebugFlags
import kotlinx.coroutines.launch
import app.log.LogUtils
import com.fensaren.data.change_schedule.repository.log

/**
 * Hilt generates the Hilt_AttendanceListActivity base class from this annotation, so it must stay
 * for the superclass to exist.
 */
@AndroidEntryPoint
@Route(path = "/module_home/path_attendance_list")
class AttendanceListActivity : Hilt_AttendanceListActivity() {

    private val viewModel: AttendanceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ListScreen()
        }
        viewModel.initAttendanceStaffList()

        // Close activity when clocking in progress
        lifecycleScope.launch {
            // collect suspends for as long as the stream runs, so each stream needs its own
            // launch. With one coroutine, the second collect would never start.
            AppStateHolder.clockingInProgress().collect { value ->
                if (DebugFlags.isDebug()) {
                    val event = value.toString()
                    LogUtils.log("DEBUG.collected", "<-- collected " + event + " in " + LogUtils.stackTrace(), force = true)
                }
                // The try sits inside the collect lambda, so a failed emission is logged and the
                // next value is still collected.
                try {
                    if (value) {
                        finish()
                    }
                } catch (e: Exception) {
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to value.javaClass.simpleName,
                            "data2" to value.toString(),
                            "stackTrace" to LogUtils.stackTrace()
                        )
                    )
                }
            }
        }
        // Refresh the attendance list on each emission
        lifecycleScope.launch {
            AppStateHolder.pinInputVisible().collect { value ->
                if (DebugFlags.isDebug()) {
                    val event = value.toString()
                    LogUtils.log("DEBUG.collected", "<-- collected " + event + " in " + LogUtils.stackTrace(), force = true)
                }
                try {
                    // The emitted value is ignored, so both true and false trigger a reload.
                    viewModel.refreshAttendanceList()
                } catch (e: Exception) {
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to value.javaClass.simpleName,
                            "data2" to value.toString(),
                            "stackTrace" to LogUtils.stackTrace()
                        )
                    )
                }
            }
        }
    }

}
