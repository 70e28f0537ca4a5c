/*
 * Hosts the shared table content view full-screen in Compose, hands the routed order and table
 * values to TableViewModel, and reacts to the view model's events. onCreate sets the UI, primes
 * the view model and then starts collectEvent. collectEvent listens to the view model's event flow
 * for the Activity's lifetime, showing a toast for success or failure and closing the page on
 * success.
 */
package com.fensaren.module_table.ui.moveTable

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_table.R
import com.fensaren.module_table.ui.tableList.tableContentView
import com.fensaren.module_table.view_model.TableViewModel
import dagger.hilt.android.AndroidEntryPoint
import debug.DebugFlags
import app.common.util.ToastHelper
import app.log.LogUtils
import theme.AppColors
import kotlinx.coroutines.launch

@AndroidEntryPoint
@Route(path = "/module_table/move_table_page")
class MoveTableActivity: Hilt_MoveTableActivity() {
    /**
     * Filled from the route parameter of the same name; stays null when the caller leaves it out.
     */
    @JvmField
    @Autowired(name = "tableId")
    var tableId: String? = null

    @JvmField
    @Autowired(name = "tableNum")
    var tableNum: String? = null

    @JvmField
    @Autowired(name = "tableStatus")
    var tableStatus: String? = null

    @JvmField
    @Autowired(name = "orderId")
    var orderId: String? = null

    @JvmField
    @Autowired(name = "checkoutMethod")
    var checkoutMethod: String? = null

    val viewModel: TableViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Box(modifier = Modifier
                .fillMaxSize()
                .background(AppColors.backgroundColor())) {
                tableContentView(viewModel = viewModel, context = LocalContext.current as Activity)
            }
        }
        // A missing order id is passed on as an empty string, since the setter is given a non-null
        // value.
        viewModel.setMoveTableOrderId(orderId ?: "")
        // tableId and tableStatus go to the view model unchanged, including null.
        viewModel.initPage(tableId, tableStatus)

        collectEvent()
    }

    fun collectEvent() {
        val flow = viewModel.eventFlow()
        // Collection runs in lifecycleScope, so it stops when the Activity is destroyed, and
        // events are handled one at a time in emission order.
        lifecycleScope.launch {
            flow.collect { event ->
                if (DebugFlags.isEnabled()) {
                    // Only EventModel events log their event name, with a null name logged as
                    // empty text; other events log their toString.
                    val name = if (event is EventModel) event.event ?: "" else event.toString()
                    LogUtils.log("DEBUG.collected", "<-- collected $name in ${LogUtils.stackTrace()}", debugOnly = true)
                }
                try {
                    // A non-null event of another type makes this cast throw ClassCastException,
                    // which the catch below logs without ending the collection; a null event is
                    // simply skipped.
                    val eModel = event as EventModel?
                    if (eModel != null) {
                        when (eModel.event) {
                            "event_success" -> {
                                ToastHelper.instance.showErrorRes(R.string.common_success)
                                // Closes this page only after the success message is shown.
                                finish()
                            }

                            "event_fail" -> {
                                // Example: a fail event whose data is the string "x" shows the
                                // text x; with no data the generic fail text is shown.
                                if (eModel.data == null) {
                                    ToastHelper.instance.showErrorRes(R.string.common_fail)
                                } else {
                                    ToastHelper.instance.showErrorText(eModel.data.toString())
                                }
                            }

                            else -> {}
                        }
                    }
                } catch (e: Exception) {
                    // The func value is a fixed label; data1 and data2 record the event's class
                    // name and its event name or text, so the failing event can be traced.
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (event?.javaClass?.simpleName ?: "null"),
                            "data2" to (if (event is EventModel) event.event else event.toString()),
                            "stackTrace" to LogUtils.stackTrace()
                        )
                    )
                }
            }
        }
    }

}
