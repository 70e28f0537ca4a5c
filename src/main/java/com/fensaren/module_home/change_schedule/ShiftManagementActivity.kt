/*
 * Hosts the shift management screen, a two-pane Compose layout with a shift list on the left and,
 * on the right, the details of the selected shift or else the ongoing one. On creation it asks
 * ShiftViewModel to load shifts, refreshes ShiftManagementViewModel and subscribes to shift status
 * events. The shift list is requested again on each resume. The current selection lives in
 * ShiftManagementViewModel.selectedShift: a list click sets it, a default-selection effect fills
 * it, and a status event clears it when the ids match. Action buttons open end-shift screens
 * through RouterHome.
 */
package com.fensaren.module_home.change_schedule

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.change_schedule.model.CashCounting
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel
import com.fensaren.module_home.change_schedule.ui.ShiftDetailPage
import com.fensaren.module_home.change_schedule.ui.compat.ShiftListPage
import com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_home.change_schedule.ui.compat.HomeNavigationView
import app.router.home.RouterHome
import app.shift.ShopSettingsStore
import app.common.util.MoneyFormatter
import app.log.LogUtils
import debug.DebugFlags
import theme.AppColors
import event.ShiftEventBus
import kotlinx.coroutines.launch
import dagger.hilt.android.AndroidEntryPoint
import kotlin.collections.first
import kotlin.collections.toList
import com.fensaren.data.change_schedule.repository.writeLog

@AndroidEntryPoint
@Route(path = "/module_home/shift_management")
class ShiftManagementActivity : Hilt_ShiftManagementActivity() {
    /**
     * Route argument, empty by default, passed unchanged to the role screen when the list's role
     * control is clicked.
     */
    @Autowired(name = "role")
    @JvmField
    var role = ""

    private val managementViewModel by viewModels<ShiftManagementViewModel>()
    private val shiftViewModel by viewModels<ShiftViewModel>()
    private val getOffViewModel by viewModels<GetOffStatViewModel>()
    /**
     * Public read-only aliases of the view models, used by the composables and handlers below.
     */
    val mManagementViewModel: ShiftManagementViewModel get() = managementViewModel
    val mShiftViewModel: ShiftViewModel get() = shiftViewModel

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the management view model as an observer of this activity's lifecycle.
        lifecycle.addObserver(managementViewModel)
        setContent {
            ShiftManagementPage()
        }
        // Shift data is requested only after the content is set, so the page first renders
        // whatever the view model already holds.
        shiftViewModel.initShiftManagement()
        managementViewModel.refreshData()
        // Collection runs in lifecycleScope, so it lasts until the activity is destroyed.
        subscribeShiftStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one, which directly follows onCreate.
        mShiftViewModel.initShiftManagement()
    }

    @Composable
    fun ShiftManagementContent(shiftItems: List<ShiftInfoItemModel>,
                               selectedShift: ShiftInfoItemModel?,
                               ongoingShift: ShiftInfoItemModel?,
                               onShiftSelected: (ShiftInfoItemModel?) -> Unit,
                               onSwitchRole: () -> Unit,
                               onAction: () -> Unit) {
        // With nothing selected, the detail pane shows the ongoing shift, which may itself be
        // null.
        val currentShift = selectedShift ?: ongoingShift
        Row(
            modifier = Modifier.fillMaxSize()
        ) {
            // Zero base width plus weight makes the list and details split the space left after
            // the 1dp divider in a 32 to 68 ratio.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(0.dp)
                    .weight(0.32f)
            ) {
                ShiftListPage(
                    shiftItems = shiftItems,
                    selectedShiftItem = selectedShift,
                    onShiftClick = onShiftSelected,
                    onRoleClick = onSwitchRole
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(1.dp)
                    .background(color = Color(0xFF404050))
            )
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(0.dp)
                    .weight(0.68f)
            ) {
                // isOngoingShift is true only when there is no explicit selection. In that case
                // the complete action passes a null id together with the ongoing shift.
                ShiftDetailPage(
                    shiftItem = currentShift,
                    isOngoingShift = selectedShift == null,
                    onActionClick = { onAction() },
                    onCompleteClick = {
                        mShiftViewModel.handleDetailAction(selectedShift?.id, currentShift)
                    }
                )
            }
        }
    }

    @Composable
    fun ShiftManagementPage() {
        // These values are the keys of the effect below, so it re-runs when the list length or the
        // ongoing shift changes.
        val size = mShiftViewModel.mShiftItems.size
        val ongoingShift = mShiftViewModel.mOngoingShift.value
        // Select the first shift by default when nothing is selected yet
        LaunchedEffect(size, ongoingShift) {
            // Auto-selects the first item only when nothing is selected, the list has items, and
            // either no shift is ongoing or the record button is hidden. When a shift is ongoing
            // and the record button is shown, the selection stays null so the detail pane keeps
            // showing the ongoing shift. A selection cleared later is not refilled unless one of
            // the keys changes.
            if (managementViewModel.selectedShift.value == null
                && mShiftViewModel.mShiftItems.isNotEmpty()
                && (mShiftViewModel.mOngoingShift.value == null
                        || !mShiftViewModel.mBtnRecordShow.value)
            ) {
                managementViewModel.selectedShift.value = mShiftViewModel.mShiftItems.first()
            }
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.pageBackground)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier
                        .height(60.dp)
                        .fillMaxWidth()
                        .background(AppColors.pageBackground),
                    contentAlignment = Alignment.Center
                ) {
                    HomeNavigationView(
                        toolbarTitle = stringResource(R.string.shift_shift),
                        showBackButton = true, showMenuSurpass = false, showHelp = true,
                        showTipsButton = true, onBackButtonClick = { onBackPressed() }
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                ) {
                    // Read during composition, so the onAction lambda below captures the selection
                    // of the latest composition.
                    val selectedShift = managementViewModel.selectedShift.value
                    // The list receives a new copy made by toList at each composition.
                    ShiftManagementContent(
                        shiftItems = mShiftViewModel.mShiftItems.toList(),
                        selectedShift = selectedShift,
                        ongoingShift = mShiftViewModel.mOngoingShift.value,
                        onShiftSelected = { managementViewModel.selectedShift.value = it },
                        onSwitchRole = { navigateToRole(role) },
                        onAction = { handleShiftSelection(selectedShift ?: mShiftViewModel.mOngoingShift.value) }
                    )
                }
            }
        }
    }

    fun handleShiftSelection(selectedShift: ShiftInfoItemModel?) {
        // Falls back to an empty CashCounting when the settings or their counting entry are
        // absent.
        val data = ShopSettingsStore.shiftSettings.value?.cashRegisterCounting
            ?: CashCounting(null, "", false)
        // A null shift does nothing: no flag changes and no navigation happens.
        selectedShift?.also {
            // A missing un_record_orders counts as 0. For example, with formatting enabled and 3
            // unrecorded orders, the record flag is opened. With 0 or null, the onCompleted
            // callback runs if one is set. The end-shift screen opens in both cases.
            if (MoneyFormatter.enabled && (it.tips?.un_record_orders ?: 0L) > 0) {
                mShiftViewModel.setRecordOpen(true)
            } else {
                mShiftViewModel.onCompleted?.invoke()
            }
            RouterHome.openEndShift(data, it)
        }
    }

    fun navigateToRole(role: String?) {
        RouterHome.openEndShiftWithRole(role)
    }

    fun subscribeShiftStatus() {
        val shiftEventBus = ShiftEventBus.shiftStatus
        lifecycleScope.launch {
            // Each emitted value is logged when debugging is on. When the value is a String equal
            // to the selected shift's id, it also clears the selection.
            shiftEventBus.collect {
                // EventModel values log their event name, or an empty string if it is null. Other
                // values log their string form.
                if (DebugFlags.isEnabled()) {
                    val event = when (val value: Any? = it) {
                        is EventModel -> value.event ?: ""
                        else -> "$value"
                    }
                    LogUtils.writeLog(
                        "DEBUG.collected",
                        "<-- collected $event in ${LogUtils.buildCallStack()}",
                        storage = true
                    )
                }
                // A null or non-String value makes the cast throw. The catch logs the value's type
                // and text, and the collector keeps running for later events.
                try {
                    (it as String).also { id ->
                        if (managementViewModel.selectedShift.value?.id == id) {
                            // Nulling the selection makes the detail pane fall back to the ongoing
                            // shift.
                            managementViewModel.selectedShift.value = null
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.writeLog(
                        "Exception", mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e::class.java.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (it?.let { r -> r::class.java.simpleName } ?: "null"),
                            "data2" to (when (val value: Any? = it) {
                                is EventModel -> value.event
                                else -> "$value"
                            }),
                            "stackTrace" to LogUtils.buildCallStack()
                        )
                    )
                }
            }
        }
    }
}
