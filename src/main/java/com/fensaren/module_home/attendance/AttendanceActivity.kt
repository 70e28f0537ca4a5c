package com.fensaren.module_home.attendance

import com.fensaren.module_common.ext.collectWithLifecycle

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import appstate.AppStateHolder
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_home/path_attendance")
class AttendanceActivity : Hilt_AttendanceActivity() {

    @JvmField
    @Autowired(name = "userId")
    var userId: String = ""

    /**
     * viewModels() scopes the ViewModel to this activity, so it outlives configuration changes
     * even though onCreate runs again.
     */
    private val viewModel: AttendanceViewModel by viewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            HomeTheme {
                AttendanceStatusScreen()
            }
        }

        // Runs after setContent on every onCreate, passing whatever userId holds at that moment.
        viewModel.initAttendanceStatusPage(userId)

        // Close this screen once the shared finish signal emits true
        AppStateHolder.finishSharedFlow().collectWithLifecycle(this) {
            if (it) finish()
        }
    }
}
