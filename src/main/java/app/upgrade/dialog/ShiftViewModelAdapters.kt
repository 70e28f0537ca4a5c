package app.upgrade.dialog

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/** The automatic batch settlement setting the shift screen holds, under the name these dialogs use. */
internal val ShiftViewModel.autoBatchSetting
    get() = autoBatchSettlementState
